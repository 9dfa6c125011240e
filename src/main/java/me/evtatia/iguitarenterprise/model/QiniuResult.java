package me.evtatia.iguitarenterprise.model;

/**
 * Qiniu's upload reply; callers only check that it came.
 */
public class QiniuResult {
}
