/*
 * Implementers handle an android.os.Message passed in through WrhHandleMessage.
 */
package me.evtatia.iguitarenterprise.iface;

import android.os.Message;

/**
 * 内部Handler的消息回调接口
 */
public interface IWeakReferenceHandler {

	public void WrhHandleMessage(Message msg);
}
