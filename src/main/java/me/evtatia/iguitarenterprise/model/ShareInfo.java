/*
 * Builds the title, text, image and link used to share a work or a ranking. Each factory uses the
 * given title and description when StringUtils.isEmpty says they are present, and a fixed template
 * otherwise. It then replaces $appname$ with the app name and, for work-based shares, $worksname$
 * with the work's name. A missing image falls back to the logged-in user's avatar, and a missing
 * link falls back to the app's share address.
 */
package me.evtatia.iguitarenterprise.model;

import java.io.Serializable;

import me.evtatia.iguitarenterprise.helper.AppHelper;
import me.evtatia.iguitarenterprise.helper.UserHelper;
import me.evtatia.iguitarenterprise.util.StringUtils;

public class ShareInfo implements Serializable {
    private String title;
    private String content;
    private String imageUrl;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public ShareInfo() {
    }

    /**
     * Arguments come in the order title, content, imageUrl, href, and href is stored as url.
     */
    public ShareInfo(String title, String content, String imageUrl, String href) {
        this.content = content;
        this.imageUrl = imageUrl;
        this.title = title;
        this.url = href;
    }

    /**
     * Share for one posted work. Text, cover and link come from the feed entry, with the template
     * and fallbacks used wherever the entry's values are empty.
     */
    public static ShareInfo getWorksShareInfo(FeedListData.FeedEntity feedEntity) {
        ShareInfo shareInfo = new ShareInfo();

        String appName = AppHelper.getAppName();
        String worksName = feedEntity.getThing_info().getName();
        String title;
        if (!StringUtils.isEmpty(feedEntity.getShare_title())) {
            title = feedEntity.getShare_title();
        } else {
            title = "我用 $appname$ 学会了弹奏《$worksname$》，来听听弹得怎么样";
        }
        String content;
        if (!StringUtils.isEmpty(feedEntity.getShare_desc())) {
            content = feedEntity.getShare_desc();
        } else {
            content = "觉得好听的话请给我点个赞吧～用$appname$，轻松学弹琴哦！";
        }
        shareInfo.title = title.replace("$appname$", appName).replace("$worksname$", worksName);
        // Only $appname$ is replaced in the description, so a $worksname$ inside a supplied
        // description stays as literal text.
        shareInfo.content = content.replace("$appname$", appName);
        // UserHelper.getLoginData() is consulted only when the work has no cover.
        shareInfo.imageUrl = !StringUtils.isEmpty(feedEntity.getThing_info().getCover()) ? feedEntity.getThing_info().getCover() : UserHelper.getLoginData().getAvatar();
        shareInfo.url = !StringUtils.isEmpty(feedEntity.getShare_url()) ? feedEntity.getShare_url() : AppHelper.getShareHerf();
        return shareInfo;
    }

    /**
     * Share for the likes ranking. When no content is given the description is empty, because its
     * default is an empty string.
     */
    public static ShareInfo getLikeRankShareInfo(String coverUrl, String url, String title, String content) {
        ShareInfo shareInfo = new ShareInfo();
        String appName = AppHelper.getAppName();
        String mTitle;
        if (!StringUtils.isEmpty(title)) {
            mTitle = title;
        } else {
            mTitle = "$appname$ — 作品点赞榜，谁的作品最好听？";
        }
        String mContent;
        if (!StringUtils.isEmpty(content)) {
            mContent = content;
        } else {
            mContent = "";
        }
        shareInfo.title = mTitle.replace("$appname$", appName);
        shareInfo.content = mContent.replace("$appname$", appName);
        shareInfo.imageUrl = StringUtils.isEmpty(coverUrl) ? UserHelper.getLoginData().getAvatar() : coverUrl;
        shareInfo.url = StringUtils.isEmpty(url) ? AppHelper.getShareHerf() : url;
        return shareInfo;
    }

    /**
     * Share for one work's score ranking. Unlike getWorksShareInfo, $worksname$ is replaced in
     * both title and description, using the name of the Thing passed in.
     */
    public static ShareInfo getScoreRankShareInfo(Thing mWorksDetail, String url, String title, String content) {
        ShareInfo shareInfo = new ShareInfo();
        String appName = AppHelper.getAppName();
        String mTitle;
        if (!StringUtils.isEmpty(title)) {
            mTitle = title;
        } else {
            mTitle = "《$worksname$》得分排行榜 — 用了$appname$，越来越爱弹琴了！";
        }
        String mContent;
        if (!StringUtils.isEmpty(content)) {
            mContent = content;
        } else {
            mContent = "";
        }
        shareInfo.title = mTitle.replace("$appname$", appName).replace("$worksname$", mWorksDetail.getName());
        shareInfo.content = mContent.replace("$appname$", appName).replace("$worksname$", mWorksDetail.getName());
        shareInfo.imageUrl = !StringUtils.isEmpty(mWorksDetail.getCover()) ? mWorksDetail.getCover() : UserHelper.getLoginData().getAvatar();
        shareInfo.url = StringUtils.isEmpty(url) ? AppHelper.getShareHerf() : url;
        return shareInfo;
    }

    /**
     * Share for the weekly diligence ranking, with the same fallbacks as getLikeRankShareInfo.
     */
    public static ShareInfo getIndustryRankShareInfo(String coverUrl, String url, String title, String content) {
        ShareInfo shareInfo = new ShareInfo();
        String appName = AppHelper.getAppName();
        String mTitle;
        if (!StringUtils.isEmpty(title)) {
            mTitle = title;
        } else {
            mTitle = "$appname$ — 一周勤奋榜，看看这周谁练的最刻苦！";
        }
        String mContent;
        if (!StringUtils.isEmpty(content)) {
            mContent = content;
        } else {
            mContent = "";
        }
        shareInfo.title = mTitle.replace("$appname$", appName);
        shareInfo.content = mContent.replace("$appname$", appName);
        shareInfo.imageUrl = StringUtils.isEmpty(coverUrl) ? UserHelper.getLoginData().getAvatar() : coverUrl;
        shareInfo.url = StringUtils.isEmpty(url) ? AppHelper.getShareHerf() : url;
        return shareInfo;
    }

}
