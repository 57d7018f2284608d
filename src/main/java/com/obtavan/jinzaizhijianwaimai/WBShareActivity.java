package com.obtavan.jinzaizhijianwaimai;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 描述：结果回调
 */

public class WBShareActivity extends WBShareCallBackActivity {

}
