/*
 * Shared request codes for startActivityForResult and onActivityResult, plus string keys for
 * Intent extras. Most codes are built as offsets from an earlier code, so each one stays distinct
 * and related codes sit near each other.
 */
package me.evtatia.iguitarenterprise.ui.activity.func;

public interface ActivityRequestCode {
    int REQUEST_CODE_LOGIN = 10000;
    int REQUEST_CODE_PLAY = 1;
    // 跳到设置页
    int REQUEST_CODE_SETTINGS = 10100;
    /**
     * Settings sub-codes step by 10 from 10100, giving 10110 for birthday up to 10160 for nick
     * name.
     */
    int REQUEST_CODE_SETTINGS_BIRTHDAY = REQUEST_CODE_SETTINGS + 10;
    int REQUEST_CODE_SETTINGS_DISTRICT = REQUEST_CODE_SETTINGS + 20;
    int REQUEST_CODE_SETTINGS_SEX = REQUEST_CODE_SETTINGS + 30;
    int REQUEST_CODE_SETTINGS_SIGNATUTRE = REQUEST_CODE_SETTINGS + 40;
    int REQUEST_CODE_SETTINGS_REMIND = REQUEST_CODE_SETTINGS + 50;
    int REQUEST_CODE_SETTINGS_NICK_NAME = REQUEST_CODE_SETTINGS + 60;
    /***
     * 进入选择相册
     */
    int REQUEST_CODE_GET_IMAGE = REQUEST_CODE_SETTINGS + 110;
    /**
     * The image codes form a chain: get image 10210, take photo 10220, crop 10310.
     * DialogImagePickerActivity switches on these three.
     */
    int REQUEST_CODE_TAKE_PHOTO = REQUEST_CODE_GET_IMAGE + 10;
    /***
     * 进入相册截图
     */
    int REQUEST_CODE_CROP_IMAGE = REQUEST_CODE_TAKE_PHOTO + 90;
    /***
     * 返回键
     */
    int REQUEST_CODE_RESULT_RESTART = REQUEST_CODE_CROP_IMAGE + 691;

    /***
     * 选择银行
     */
    int REQUEST_CODE_SELECTE_BANK = REQUEST_CODE_RESULT_RESTART + 1000;
    /***
     * 从翻译界面返回闯关界面
     */
    String KEY_TRANSLATE = "from_game_translate";
    /**
     * 需要弹出评分提示
     */
    String KEY_ACTION_NEED_SHOW_SCORE_REMIND = "request_show_score_remind";
    /***
     * 跳转key
     */
    String KEY_EXTRA_MODEL = "detail";
    String KEY_EXTRA_TYPE = "type";
    String KEY_EXTRA_PART = "part";
}
