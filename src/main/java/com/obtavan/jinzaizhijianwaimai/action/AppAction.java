/*
 * Wraps each backend call of the app as one method that posts form fields through OkHttpUtils and
 * hands the reply to a caller-supplied JsonCallback. Every request method first calls url_is_exit
 * with an API name, which resolves the address through ApiUrl into the shared static url field.
 * The builder then reads that field both as the target and as the input to MD5Util.getMD5Key for
 * the app_key parameter. Many methods take the session key, user id, device uuid or city id from
 * WXApplication.UserPF rather than from their arguments. Uploads check that local files exist
 * before building, and picture posts first write compressed copies into the app cache folder
 * through inputstreamtofile.
 */
package com.obtavan.jinzaizhijianwaimai.action;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.obtavan.jinzaizhijianwaimai.app.JsonCallback;
import com.obtavan.jinzaizhijianwaimai.app.WXApplication;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.entity.FilePicPostEntity;
import com.zhy.http.okhttp.network.ApiUrl;
import com.zhy.http.okhttp.utils.ImageCompressUtil;
import com.zhy.http.okhttp.utils.MD5Util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance fields. The methods share only the static url field written by url_is_exit, and
 * otherwise build each request from their arguments and from values read from WXApplication.UserPF
 * at call time.
 */
public class AppAction {


    /**
     * volatile makes the write in getInstance visible to other threads before they can read a
     * non-null reference, which the double-checked locking depends on.
     */
    private static volatile AppAction INSTANCE = null;
    /**
     * Holds the address from the most recent url_is_exit call; it starts empty and every lookup
     * overwrites it, with null or an empty string after a miss. Each request method reads it right
     * after its own lookup, so the lookup has to run first or the request would go to whatever
     * address the previous call resolved.
     */
    private static String url = "";

    /**
     * Double-checked: the unsynchronized test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from each creating an
     * object.
     */
    public static AppAction getInstance() {
        if (INSTANCE == null) {
            synchronized (AppAction.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppAction();
                }
            }
        }
        return INSTANCE;
    }


    /**
     * Looks up the address for api_name and stores it in url even when the lookup fails. Returns
     * true only for a non-empty address; on false it logs an error, the calling method builds no
     * request, and its callback is never invoked. Example: getHomeBanner asks for "yz_top_list";
     * if ApiUrl returns null or "", nothing is sent and the caller gets no reply at all.
     */
    public boolean url_is_exit(String api_name) {
        url = ApiUrl.getInstance().getApi(api_name);
        // The null test comes before equals, so an unknown name whose lookup returns null yields
        // false instead of throwing.
        if (url == null || url.equals("")) {
            Log.e("示例app", "api路径不存在");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 首页轮播图请求信息
     */
    public void getHomeBanner(String type, JsonCallback callback) {
        // The app_key is computed from the resolved address, so each endpoint gets its own key;
        // type is forwarded unchanged and the session key is read from UserPF when the call is
        // made, not cached here.
        if (url_is_exit("yz_top_list")) {
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("type", type)
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build()
                    .execute(callback);
        }
    }


    /**
     * 专题列表（首页)
     */
    public void getSpecialData(String project_id, String page, JsonCallback callback) {
        if (url_is_exit("project_list_shop")) {
            // An empty stored user id is sent as "0", so uid is never empty in this request;
            // readUserId is called twice, once for the test and once for the value sent.
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("project_id", project_id)
                    .addParams("page", page)
                    .addParams("uid", WXApplication.UserPF.readUserId().equals("") ? "0" : WXApplication.UserPF.readUserId())
                    .build()
                    .execute(callback);
        }


    }

    /**
     * 专题商品列表（首页)
     */
    public void getSpecialDataGoods(String project_id, String page, JsonCallback callback) {
        if (url_is_exit("project_list_good")) {

            // Same fields and the same "0" default for an empty user id as getSpecialData, but
            // posted to project_list_good instead of project_list_shop.
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("project_id", project_id)
                    .addParams("page", page)
                    .addParams("uid", WXApplication.UserPF.readUserId().equals("") ? "0" : WXApplication.UserPF.readUserId())
                    .build()
                    .execute(callback);
        }


    }


    /**
     * 登录
     */
    public void login(String user_name, String user_pass, String reg_type, String th_id, JsonCallback callback) {
        if (url_is_exit("yz_login")) {
            // Here the app_key comes from a second ApiUrl lookup of "yz_login" instead of from the
            // url field; all four arguments are forwarded unchanged and nothing is read from
            // UserPF.
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(ApiUrl.getInstance().getApi("yz_login")))
                    .addParams("user_name", user_name)
                    .addParams("user_pass", user_pass)
                    .addParams("reg_type", reg_type)
                    .addParams("th_id", th_id)
                    .build()
                    .execute(callback);
        }
    }


    /**
     * 注册
     */
    public void registe(String zh_name, String zh_pass, String reg_type, String th_id, String code, String sim, JsonCallback callback) {
        if (url_is_exit("yz_reg")) {
            // Sends the device uuid from UserPF with the account fields, code and sim; no session
            // key or user id is attached, and every argument is forwarded unchanged.
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("zh_name", zh_name)
                    .addParams("zh_pass", zh_pass)
                    .addParams("reg_type", reg_type)
                    .addParams("uuid", WXApplication.UserPF.readUUid())
                    .addParams("th_id", th_id)
                    .addParams("code", code)
                    .addParams("sim", sim)
                    .build()
                    .execute(callback);
        }

    }


    /**
     * 获取验证码
     */
    public void getCode(String user_name, String type, JsonCallback callback) {
        if (url_is_exit("send_code")) {
            // Sends only user_name and type besides the app_key, and reads nothing from UserPF, so
            // it works the same with or without a stored session.
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("user_name", user_name)
                    .addParams("type", type)
                    .build()
                    .execute(callback);
        }

    }


    /**
     * 修改密码
     */
    public void resetPassword(String user_name, String user_pass, String user_pass2, String code, JsonCallback callback) {
        if (url_is_exit("yz_edit_pass")) {
            // Both password fields and the code are forwarded unchanged; nothing in this method
            // compares user_pass with user_pass2 before sending.
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))

                    .addParams("user_name", user_name)
                    .addParams("user_pass", user_pass)
                    .addParams("user_pass2", user_pass2)
                    .addParams("code", code)
                    .build()
                    .execute(callback);
        }

    }

    /**
     * 修改头像
     */
    public void updateIcon(String id, String session_key, String pic, JsonCallback callback) {
        // The file check runs before the address lookup, so a missing file shows a toast and sends
        // nothing even when the endpoint exists. The id and session key come from the arguments
        // here rather than from UserPF.
        File file = new File(pic);
        if (!file.exists()) {
            Toast.makeText(WXApplication.INSTANCE.getApplicationContext(), "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
            return;
        }
        if (url_is_exit("yz_upload_pics")) {
            // The image goes out as a multipart file under the key pic, named after the local
            // file.
            OkHttpUtils
                    .post()
                    .addFile("pic", file.getName(), file)
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("id", id)
                    .addParams("session_key", session_key)
                    .build()
                    .execute(callback);
        }

    }

    /**
     * 完善信息
     */
    public void updateUserInfo(String address, String sex, String birth, String nickname, JsonCallback callback) {
        // The id and session key come from UserPF, so the request always targets the stored user;
        // the four profile fields are forwarded as given, empty strings included.
        if (url_is_exit("yz_edit_info")) {
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("id", WXApplication.UserPF.readUserId())
                    .addParams("address", address)
                    .addParams("sex", sex)
                    .addParams("birth", birth)
                    .addParams("nickname", nickname)
                    .build()
                    .execute(callback);
        }
    }


    /**
     * 获取用户余额和会员等级
     */
    public void getUserBalanceAndLevel(JsonCallback callback) {
        // Takes no request data from the caller: the stored session key and user id are the only
        // fields besides the app_key.
        if (url_is_exit("myMoney")) {
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())

                    .addParams("id", WXApplication.UserPF.readUserId())
                    .build()
                    .execute(callback);
        }
    }

    /**
     * 获取一级分类
     */
    public void getFirstCate(JsonCallback callback) {
        // Sends only the app_key and stored session key; the category list comes back through the
        // callback.
        if (url_is_exit("yz_top_class")) {

            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build()
                    .execute(callback);
        }
    }
    /**
     * 获取第一专题
     */
    public void getFirstSpecial(JsonCallback callback) {
        // Same two fields as getFirstCate, posted to project_list.
        if (url_is_exit("project_list")) {
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build()
                    .execute(callback);
        }
    }


    /**
     * 获取所有下级分类的商品
     */
    public void getGoods(String page, String cate_one, String cate_two, String cate_four, String price, String price2, String order, String uid, JsonCallback callback) {
        if (url_is_exit("yz_top_good")) {
            // Each filter that is null or empty is replaced by "0" before sending; price2 also
            // maps "0" to 999999999999999, so a zero upper price bound becomes a very large one.
            // Example: price "" and price2 "0" go out as price "0" and price2 "999999999999999",
            // while price2 "50" stays "50". page gets no default and is sent as given.
            String _cateOne = cate_one == null || cate_one.equals("") ? "0" : cate_one;
            String _cateTwo = cate_two == null || cate_two.equals("") ? "0" : cate_two;
            String _cateFour = cate_four == null || cate_four.equals("") ? "0" : cate_four;
            String _price = price == null || price.equals("") ? "0" : price;
            String _price2 = price2 == null || price2.equals("") || price2.equals("0") ? "999999999999999" : price2;
            String _order = order == null || order.equals("") ? "0" : order;
            String _uid = uid == null || uid.equals("") ? "0" : uid;
            // cate_three has no argument and always goes out as "0"; uid is the argument after
            // defaulting, not the stored user id.
            OkHttpUtils.post().url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("cate_one", _cateOne)
                    .addParams("page", page)
                    .addParams("cate_two", _cateTwo)
                    .addParams("cate_three", "0")
                    .addParams("cate_four", _cateFour)
                    .addParams("price2", _price2)
                    .addParams("price", _price)
                    .addParams("order", _order)
                    .addParams("uid", _uid)
                    .build().execute(callback);
        }
    }

    /**
     * 获取下级分类
     */
    public void getThirdCate(String pid, JsonCallback callback) {
        // pid is forwarded unchanged, with no session key or user id.
        if (url_is_exit("yz_top_class_thrre")) {
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("pid", pid)
                    .build()
                    .execute(callback);
        }
    }


    /**
     * 商品详情请求
     */
    public void getGoodsDetail(String good_id, JsonCallback callback) {

        // The user id is read once, before the address lookup, and an empty value is replaced by
        // "0" as in getSpecialData; that single value is what the request carries.
        String uid = WXApplication.UserPF.readUserId();
        if (uid.equals(""))
            uid = "0";
        if (url_is_exit("good_desc")) {
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("good_id", good_id)
                    .addParams("uid", uid)
                    .build()
                    .execute(callback);
        }

    }

    /**
     * 圈子列表请求
     */
    public void getDynamic(String duid, String page, JsonCallback callback) {
        if (url_is_exit("dynamic_list")) {
            // Unlike getSpecialData, the stored user id is sent as read, so an empty id goes out
            // as an empty uid; duid and page come from the caller.
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("duid", duid)
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("page", page)
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build()
                    .execute(callback);
        }
    }

    /**
     * 圈子个人详情
     */
    public void getDynamicPersion(String uid, String uid2, JsonCallback callback) {
        if (url_is_exit("user_desc")) {
            // Shares the user_desc endpoint with communication_user_desc; here both uid and uid2
            // come from the caller, while that method takes uid from UserPF.
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", uid)
                    .addParams("uid2", uid2)
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build()
                    .execute(callback);
        }
    }

    /**
     * 说说详情
     */
    public void getDynamicDetail(String uid, String tid, JsonCallback callback) {
        if (url_is_exit("friend_desc")) {
            // uid and tid come from the caller; only the session key is read from UserPF.
            OkHttpUtils
                    .post()
                    .url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", uid)
                    .addParams("tid", tid)
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build()
                    .execute(callback);
        }
    }

    /**
     * Copies ins into file in chunks of up to 8192 bytes, writing exactly bytesRead bytes each
     * pass so the last, shorter chunk is written without padding; read returning -1 ends the loop.
     * FileOutputStream replaces any existing file of that name. Any exception is printed and
     * swallowed, so the caller gets no signal and goes on to attach the file in whatever state it
     * was left.
     */
    public static void inputstreamtofile(InputStream ins, File file) {
        try {
            OutputStream os = new FileOutputStream(file);
            int bytesRead = 0;
            byte[] buffer = new byte[8192];
            while ((bytesRead = ins.read(buffer, 0, 8192)) != -1) {
                os.write(buffer, 0, bytesRead);
            }
            os.close();
            ins.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 发布帖子
     */
    public void getPostOrComment(String uid, List<String> zh_pic,
                                 String zh_content, String dynamic, String zh_pid, String zh_parentid, String hids, JsonCallback callback) {
        // A null picture list sends nothing, while an empty list skips the loop and posts with no
        // files. For each path the image bytes come from ImageCompressUtil.bitmapToByte, are
        // written to a cache copy and wrapped in a FilePicPostEntity; the request is built only
        // after every path has been handled.
        if (url_is_exit("my_friend") && zh_pic != null) {
            List<FilePicPostEntity> zh_pics = new ArrayList<>();
            if (zh_pic != null && zh_pic.size() > 0) {
                for (int i = 0; i < zh_pic.size(); i++) {
                    // bitmapToByte takes the path itself; its bytes are wrapped in a stream only
                    // so inputstreamtofile can write them out.
                    byte[] img = ImageCompressUtil.bitmapToByte((zh_pic.get(i)));
                    InputStream isBm = new ByteArrayInputStream(img);
                    File file = new File(zh_pic.get(i));
                    // A missing file aborts the whole post with a toast. Images earlier in the
                    // list have already been copied, compressed, to the cache folder, and nothing
                    // is sent.
                    if (!file.exists()) {
                        Toast.makeText(WXApplication.INSTANCE.getApplicationContext(), "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // 压缩后的图片写到应用的缓存目录，用户的原图不动
                    File compressed = new File(WXApplication.INSTANCE.getCacheDir(), "zh_pic_" + i + "_" + file.getName());
                    // The cache name joins the loop index and the file name, so two pictures with
                    // the same name from different folders get separate copies. Example: index 1
                    // with /a/x.jpg gives zh_pic_1_x.jpg in the cache folder, replacing any copy
                    // of that name left from an earlier post.
                    inputstreamtofile(isBm, compressed);
                    // The entity points at the compressed copy. The upload therefore carries the
                    // compressed image under the original file name.
                    FilePicPostEntity entity = new FilePicPostEntity();
                    entity.setFile(compressed);
                    entity.setPicName(file.getName());
                    entity.setKeyName("zh_pic");
                    zh_pics.add(entity);
                }
            }
            // uid carries the stored user id while zh_uid carries the uid argument; type is fixed
            // to "1", hids goes out under hid, and the picture list is attached through files_pic
            // under zh_pic.
            OkHttpUtils.post().url(url).addParams("app_key",
                    MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("zh_uid", uid)
                    .addParams("dynamic", dynamic)
                    .addParams("zh_content", zh_content)
                    .addParams("zh_pid", zh_pid)
                    .addParams("zh_parentid", zh_parentid)
                    .addParams("type", "1")
                    .addParams("dynamic", dynamic)
                    .addParams("hid", hids)
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .files_pic("zh_pic", zh_pics)
                    .build().execute(callback);

        }

    }


    /**
     * 发布贴子
     */
    public void getPostOrComment(String uid, List<String> zh_pic,
                                 String zh_content, String dynamic, String zh_pid, String zh_parentid, String hids, String good_id,
                                 JsonCallback callback) {
        // Same null-list rule, compress-to-cache loop and abort on a missing file as the overload
        // above; only the extra fields at the end differ.
        if (url_is_exit("my_friend") && zh_pic != null) {
            List<FilePicPostEntity> zh_pics = new ArrayList<>();
            if (zh_pic != null && zh_pic.size() > 0) {
                for (int i = 0; i < zh_pic.size(); i++) {
                    byte[] img = ImageCompressUtil.bitmapToByte((zh_pic.get(i)));

                    InputStream isBm = new ByteArrayInputStream(img);
                    File file = new File(zh_pic.get(i));
                    // A missing file aborts the post after earlier images were already copied,
                    // compressed, to the cache folder.
                    if (!file.exists()) {
                        Toast.makeText(WXApplication.INSTANCE.getApplicationContext(), "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Writes the compressed bytes to a copy in the cache folder, as in the overload
                    // above.
                    File compressed = new File(WXApplication.INSTANCE.getCacheDir(), "zh_pic_" + i + "_" + file.getName());
                    inputstreamtofile(isBm, compressed);
                    FilePicPostEntity entity = new FilePicPostEntity();
                    entity.setFile(compressed);
                    entity.setPicName(file.getName());
                    entity.setKeyName("zh_pic");
                    zh_pics.add(entity);
                }
            }
            // On top of the fields of the shorter overload, adds good_id from the argument and
            // res_type fixed to "2".
            OkHttpUtils.post().url(url).addParams("app_key",
                    MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("zh_uid", uid)
                    .addParams("dynamic", dynamic)
                    .addParams("zh_content", zh_content)
                    .addParams("zh_pid", zh_pid)
                    .addParams("zh_parentid", zh_parentid)
                    .addParams("type", "1")
                    .addParams("dynamic", dynamic)
                    .addParams("hid", hids)
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .files_pic("zh_pic", zh_pics)
                    .addParams("good_id", good_id)
                    .addParams("res_type", "2")
                    .build().execute(callback);

        }

    }


    /**
     * 地址添加
     */
    public void getAddress(String uid, String name, String tel, String address,
                           String addressdesc, String lat, String lng, String did, String TYPE, JsonCallback callback) {
        if (url_is_exit("user_address")) {
            // uid comes from the argument and TYPE is sent under the lower-case key type; every
            // address field, including lat, lng and did, is forwarded unchanged, with the session
            // key from UserPF.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", uid)
                    .addParams("type", TYPE)
                    .addParams("name", name)
                    .addParams("tel", tel)
                    .addParams("address", address)
                    .addParams("addressdesc", addressdesc)
                    .addParams("lat", lat)
                    .addParams("lng", lng)
                    .addParams("did", did)
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build().execute(callback);
        }

    }


    /**
     * 更新圈子点赞
     */
    public void getFabulous(String tid, String type, JsonCallback callback) {
        if (url_is_exit("my_friend")) {
            // Posts to the same my_friend endpoint as getPostOrComment, which fixes type to "1";
            // here type comes from the caller along with tid, and no content or files are sent.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", type)
                    .addParams("tid", tid)
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build().execute(callback);
        }

    }


    /**
     * 加入购物车预购
     */

    public void getGoodsInventory(String cate_id, JsonCallback callback) {
        if (url_is_exit("shop_car")) {
            // Sends only cate_id and the stored session key besides the app_key.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("cate_id", cate_id)
                    .build().execute(callback);
        }

    }

    /**
     * 成为商家
     */
    public void getBecomeMerchant(String name, String card, String number,
                                  String license, String tel, String type,
                                  JsonCallback callback) {
        // card and license are local file paths. Both are checked before the address lookup, and
        // either one missing shows the same toast and stops, so nothing is sent. When both exist
        // they are attached as multipart files under the keys card and license, each with its own
        // file name.
        File file = new File(card);
        if (!file.exists()) {
            Toast.makeText(WXApplication.INSTANCE.getApplicationContext(), "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
            return;
        }
        File license_file = new File(license);
        if (!license_file.exists()) {
            Toast.makeText(WXApplication.INSTANCE.getApplicationContext(), "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
            return;
        }
        if (url_is_exit("user_shop_add")) {
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("name", name)
                    .addFile("card", file.getName(),
                            file)
                    .addParams("number", number)
                    .addFile("license", license_file.getName(),
                            license_file)
                    .addParams("tel", tel)
                    .addParams("type", type)
                    .build().execute(callback);
        }


    }


    /**
     * 请求订单列表
     */
    public void getMyOrder(String type, String page, JsonCallback callback) {
        if (url_is_exit("my_order")) {
            // type and page are forwarded; the user id and session key come from UserPF.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", type)
                    .addParams("page", page)
                    .build().execute(callback);
        }


    }

    /**
     * 待付款订单
     */
    public void getNoPaymentOrder(String type, String page, JsonCallback callback) {
        if (url_is_exit("order_type")) {
            // The type argument is not used: the request always sends type "1", together with page
            // and the stored user, to order_type.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", "1")
                    .addParams("page", page)
                    .build().execute(callback);
        }


    }

    /**
     * 待评论订单
     */
    public void getNoCommentOrder(String type, String page, JsonCallback callback) {
        if (url_is_exit("order_evaluation")) {
            // As in getNoPaymentOrder, the type argument is ignored and type "1" is sent, here to
            // order_evaluation.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", "1")
                    .addParams("page", page)
                    .build().execute(callback);
        }


    }


    /**
     * 收藏\取消收藏\历史记录请求
     */
    public void getCollection(String good_id, String type, String res_type,
                              String page, JsonCallback callback) {
        if (url_is_exit("user_cellent")) {
            // Both getCollection overloads post to user_cellent with the same fields; this one
            // also sends page, so calls that need a paged result go through it.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", type)
                    .addParams("good_id", good_id)
                    .addParams("res_type", res_type)
                    .addParams("page", page)
                    .build().execute(callback);
        }


    }

    /**
     * 删除
     */
    public void getCollection(String good_id, String type, String res_type,
                              JsonCallback callback) {
        if (url_is_exit("user_cellent")) {
            // Identical to the overload above except that no page field is sent.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", type)
                    .addParams("good_id", good_id)
                    .addParams("res_type", res_type)
                    .build().execute(callback);
        }


    }

    /**
     * 搜索商品
     */
    public void getSearchGoods(String order, String search, String page, JsonCallback callback) {
        if (url_is_exit("seach_good")) {
            // order, search and page are forwarded; the stored user id is sent as read, so it may
            // be empty.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("order", order)
                    .addParams("search", search)
                    .addParams("page", page)
                    .build().execute(callback);
        }


    }


    /**
     * 店铺
     */
    public void getShopGoodsList(String order, String shop_cateid, String shop_id, String page, JsonCallback callback) {
        if (url_is_exit("yz_top_shop")) {
            // All four arguments are forwarded together with the stored user id and session key.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("order", order)
                    .addParams("shop_cateid", shop_cateid)
                    .addParams("shop_id", shop_id)
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("page", page)
                    .build().execute(callback);
        }


    }

    /**
     * 确认订单
     */
    public void getConfirmed(String order_id, String id, JsonCallback callback) {
        if (url_is_exit("user_yesorder")) {
            // Sends both order_id and id from the caller along with the stored user.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("order_id", order_id)
                    .addParams("id", id)
                    .build().execute(callback);
        }


    }

    /**
     * 订单评论
     */
    public void getOrderComment(String content, String good_id, String evaluation_id, List<String> pic,
                                JsonCallback callback) {
        // Same compress-and-upload flow as getPostOrComment. A null list sends nothing, and an
        // empty list posts with no files.
        if (url_is_exit("shopping_cellent") && pic != null) {
            List<FilePicPostEntity> zh_pics = new ArrayList<>();
            if (pic != null && pic.size() > 0) {
                for (int i = 0; i < pic.size(); i++) {
                    byte[] img = ImageCompressUtil.bitmapToByte((pic.get(i)));

                    InputStream isBm = new ByteArrayInputStream(img);
                    File file = new File(pic.get(i));
                    // A missing file aborts the request after earlier images were already
                    // copied, compressed, to the cache folder.
                    if (!file.exists()) {
                        Toast.makeText(WXApplication.INSTANCE.getApplicationContext(), "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Writes the compressed bytes to a copy in the cache folder, which is
                    // attached; the original image stays as it was.
                    File compressed = new File(WXApplication.INSTANCE.getCacheDir(), "pic_" + i + "_" + file.getName());
                    // The pic_ prefix differs from the zh_pic_ used by getPostOrComment, so the
                    // two flows write different cache files for the same index and file name.
                    inputstreamtofile(isBm, compressed);
                    FilePicPostEntity entity = new FilePicPostEntity();
                    entity.setFile(compressed);
                    entity.setPicName(file.getName());
                    entity.setKeyName("zh_pic");
                    zh_pics.add(entity);
                }
            }
            // Sends content, good_id and evaluation_id with the stored user and session key, and
            // attaches the cached copies through files_pic.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("content", content)
                    .addParams("good_id", good_id)
                    .addParams("evaluation_id", evaluation_id)
                    .files_pic("pic", zh_pics)
                    .build().execute(callback);

        }


    }

    /**
     * 可聊天人员列表
     */
    public void communication_userList(String groupid, JsonCallback callback) {
        if (url_is_exit("user_list")) {
            // groupid is the only caller-supplied field; the user and session key come from
            // UserPF.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("groupid", groupid)
                    .build().execute(callback);
        }

    }


    /**
     * 获取订单详情
     */
    public void getOrderDetail(String order_id, JsonCallback callback) {
        if (url_is_exit("user_outlist_order")) {
            // Only order_id comes from the caller.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("order_id", order_id)
                    .build().execute(callback);
        }


    }

    /**
     * 再次支付
     */
    public void getPayAgain(String type,
                            String allprice, String order_id, String order_sn,
                            String freight, JsonCallback callback) {

        if (url_is_exit("two_addmoney")) {
            // The stored session key is sent twice, as session_key and as sk; the amounts, ids and
            // freight are forwarded as strings without parsing.
            OkHttpUtils.post().url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", type)
                    .addParams("sk", WXApplication.UserPF.readSessionKey())
                    .addParams("allprice", allprice)
                    .addParams("order_id", order_id)
                    .addParams("order_sn", order_sn)
                    .addParams("freight", freight)
                    .build().execute(callback);
        }
    }


    /**
     * 提现
     */
    public void getWithdrawals(String trading,//交易密码
                               String money, String balance, String name_balance, String tel, String name,
                               JsonCallback callback) {

        if (url_is_exit("user_outmoney")) {
            // Only trading is transformed: MD5Util.toMD5_32 hashes it before sending, as
            // user_trading and submitOutSellOrder do. type is fixed to "1" on user_outmoney, the
            // endpoint getPresentationRecord queries with type "2".
            OkHttpUtils.post().url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", "1")
                    .addParams("money", money)
                    .addParams("balance", balance)
                    .addParams("name_balance", name_balance)
                    .addParams("tel", tel)
                    .addParams("name", name)
                    .addParams("trading", MD5Util.toMD5_32(trading))
                    .build().execute(callback);
        }
    }

    /**
     * 提现记录
     */
    public void getPresentationRecord(String page,
                                      JsonCallback callback) {

        if (url_is_exit("user_outmoney")) {
            // Same endpoint as getWithdrawals, told apart by type "2" and a page field instead of
            // the withdrawal details.
            OkHttpUtils.post().url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", "2")
                    .addParams("page", page)
                    .build().execute(callback);
        }
    }

    /**
     * 消费记录
     */
    public void getConsumptionRecord(String type, String page,
                                     JsonCallback callback) {

        if (url_is_exit("user_outlist")) {
            // type and page are forwarded to user_outlist with the stored user.
            OkHttpUtils.post().url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("page", page)
                    .addParams("type", type)
                    .build().execute(callback);
        }

    }


    /**
     * 充值记录
     */
    public void getRechargeRecord(String page,
                                  JsonCallback callback) {

        if (url_is_exit("user_list_money")) {
            // Only page comes from the caller.
            OkHttpUtils.post().url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("page", page)
                    .build().execute(callback);
        }


    }


    /**
     * 充值
     */
    public void getRecharge(String money, String type,
                            JsonCallback callback) {

        if (url_is_exit("user_addmoney")) {
            // wm_type is fixed to "2" here, while submitOutSellOrder sends "1" under the same key;
            // money and type are forwarded unchanged.
            OkHttpUtils.post().url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("money", money)
                    .addParams("type", type)
                    .addParams("wm_type", "2")
                    .build().execute(callback);
        }
    }

    /**
     * 意见反馈
     */
    public void getFeedBack(String feedback, JsonCallback callback) {
        if (url_is_exit("user_feedback")) {
            // type is fixed to "1" and the feedback text is forwarded as given.
            OkHttpUtils.post().url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", "1")
                    .addParams("feedback", feedback)
                    .build().execute(callback);
        }
    }


    /**
     * 获取评论
     */
    public void getGoodsComment(String goodsid, String page, JsonCallback callback) {
        if (url_is_exit("all_evaluation")) {
            // Sends no session key or user id, only good_id and page, so it does not depend on a
            // stored login.
            OkHttpUtils.post().url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("good_id", goodsid)
                    .addParams("page", page)
                    .build().execute(callback);
        }
    }


    /**
     * 搜索，加好友，删除好友请求
     */
    public void communication_searchfriends_addFriend_delectFriends(String type,
                                                                    String like, String uid2, JsonCallback callback) {
        if (url_is_exit("friends_operation")) {
            // like and uid2 are both sent whatever type is passed, and a fixed Chinese text always
            // goes out under the key contnet.
            OkHttpUtils.post().url(url)
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", type)
                    .addParams("like", like)
                    .addParams("uid2", uid2)
                    .addParams("contnet", "添加好友")
                    .build().execute(callback);
        }
    }


    /**
     * 个人详情
     */
    public void communication_user_desc(String uid2, JsonCallback callback) {
        if (url_is_exit("user_desc")) {
            // Same endpoint as getDynamicPersion, but uid is the stored user id and no uid2
            // default is applied.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("uid2", uid2)
                    .build().execute(callback);
        }
    }


    /**
     * 关注列表
     */
    public void communication_fans_notice(String type, String guid, JsonCallback callback) {
        if (url_is_exit("my_focus")) {
            // type and guid are forwarded with the stored user and session key.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", type)
                    .addParams("guid", guid)
                    .build().execute(callback);
        }
    }


    /**
     * 加入黑名单\取消拉黑名单
     */
    public void communication_user_black(String type, String uid2, JsonCallback callback) {
        if (url_is_exit("user_blacklist")) {
            // type and uid2 are forwarded; whether this adds or removes the entry is left to the
            // value of type.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("type", type)
                    .addParams("uid2", uid2)
                    .build().execute(callback);
        }
    }


    /**
     * 用户请求
     */
    public void communication_new_friends(String type, String did, JsonCallback callback) {
        if (url_is_exit("new_user_list")) {
            // type must not be null, since equals is called on it. Type "1" sends no did; any
            // other type adds did to the same fields.
            if (type.equals("1")) {
                OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                        .addParams("session_key", WXApplication.UserPF.readSessionKey())
                        .addParams("uid", WXApplication.UserPF.readUserId())
                        .addParams("type", type)
                        .build().execute(callback);
            } else {
                OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                        .addParams("session_key", WXApplication.UserPF.readSessionKey())
                        .addParams("uid", WXApplication.UserPF.readUserId())
                        .addParams("type", type)
                        .addParams("did", did)
                        .build().execute(callback);
            }
        }
    }


    /**
     * 附近用户列表
     */
    public void communication_nearby_friends(String lat, String lng, String type, JsonCallback callback) {
        if (url_is_exit("nearly_man")) {
            // lat, lng and type are forwarded as given, with no parsing of the coordinates.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("lat", lat)
                    .addParams("lng", lng)
                    .addParams("type", type)
                    .build().execute(callback);
        }
    }


    /**
     * 群聊基础操作
     */
    public void communication_group_operation(String type, String imgroupid, String son, String guid,
                                              String name, String pic, String message, JsonCallback callback
    ) {
        // pic must not be null. A non-empty pic is treated as a local path: a missing file shows a
        // toast and stops before the address lookup, and an existing one is uploaded as a
        // multipart file under pic. An empty pic skips the file check and is sent as a plain empty
        // pic field. Both branches send the same other fields.
        if (!pic.equals("")) {
            File file = new File(pic);
            if (!file.exists()) {
                Toast.makeText(WXApplication.INSTANCE.getApplicationContext(), "文件不存在，请修改文件路径", Toast.LENGTH_SHORT).show();
                return;
            }
            if (url_is_exit("group_operation")) {
                OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                        .addParams("session_key", WXApplication.UserPF.readSessionKey())
                        .addParams("uid", WXApplication.UserPF.readUserId())
                        .addParams("type", type)
                        .addParams("imgroupid", imgroupid)
                        .addParams("son", son)
                        .addParams("guid", guid)
                        .addParams("name", name)
                        .addFile("pic", file.getName(), file)
                        .addParams("message", message)
                        .build().execute(callback);
            }
        } else {
            if (url_is_exit("group_operation")) {
                OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                        .addParams("session_key", WXApplication.UserPF.readSessionKey())
                        .addParams("uid", WXApplication.UserPF.readUserId())
                        .addParams("type", type)
                        .addParams("imgroupid", imgroupid)
                        .addParams("son", son)
                        .addParams("guid", guid)
                        .addParams("name", name)
                        .addParams("pic", pic)
                        .addParams("message", message)
                        .build().execute(callback);
            }
        }
    }


    /**
     * 创建群聊
     */
    public void communication_createGroup(String guid, JsonCallback callback) {
        if (url_is_exit("group_list")) {
            // The guid argument goes out under the key name.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("name", guid)
                    .build().execute(callback);
        }
    }

    /**
     * 判断是否是好友
     */
    public void communication_isGoodfriend(String uid, JsonCallback callback) {
        if (url_is_exit("user_feind")) {
            // The argument is sent as uid2 and the stored user id as uid.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("uid2", uid)
                    .build().execute(callback);
        }
    }

    public void update_version(JsonCallback callback) {
        // Sends only the app_key and the stored session key to user_update.
        if (url_is_exit("user_update")) {
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build().execute(callback);
        }
    }

    /**
     * 请求海淘招聘列表
     */
    public void getRecruitList(String city_id, String price, String like, String page, JsonCallback callback) {
        if (url_is_exit("shopping_recruitment")) {
            // city_id, price, like and page are forwarded with the session key; no user id is
            // sent.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("city_id", city_id)
                    .addParams("price", price)
                    .addParams("like", like)
                    .addParams("page", page)
                    .build().execute(callback);
        }
    }

    /**
     * 请求城市列表
     */
    public void getRecruitCity(JsonCallback callback) {
        if (url_is_exit("yz_top_city")) {
            // Sends nothing but the app_key.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .build().execute(callback);
        }
    }

    /**
     * 外卖首页
     */
    public void takeout_top(String lat, String lng, String city_id, String page, String slae, JsonCallback callback) {
        if (url_is_exit("takeout_top")) {
            // slae and the location fields are forwarded unchanged; no user id is sent.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("lat", lat)
                    .addParams("lng", lng)
                    .addParams("city_id", city_id)
                    .addParams("page", page)
                    .addParams("slae", slae)
                    .build().execute(callback);
        }
    }


    public void takeout_shop_desc(String lat, String lng, String shop_id, String classid, JsonCallback callback) {
        // Adds a fixed version field on top of the location, shop, class and stored user id.
        if (url_is_exit("takeout_shop_desc")) {
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("lat", lat)
                    .addParams("lng", lng)
                    .addParams("shop_id", shop_id)
                    .addParams("classid", classid)
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("version", "20180119")
                    .build().execute(callback);
        }
    }


    /**
     * 领取店铺卡券
     */
    public void my_vouchers(String vouchersid, JsonCallback callback) {
        if (url_is_exit("vouchers_add")) {
            // This overload sends a voucher id to vouchers_add; the no-argument my_vouchers
            // overload posts to a different endpoint, my_vouchers.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("vouchersid", vouchersid)
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .build().execute(callback);
        }
    }

    /**
     * 评论
     */
    public void takeout_shop_evaluation(String shop_id, JsonCallback callback) {
        if (url_is_exit("takeout_shop_evaluation")) {
            // Only shop_id comes from the caller; no page is sent, unlike shop_ecaluation.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("shop_id", shop_id)
                    .build().execute(callback);
        }
    }

    /**
     * 店铺评论
     */
    public void shop_ecaluation(String shop_id, String page, JsonCallback callback) {
        if (url_is_exit("shop_ecaluation")) {
            // shop_id and page are forwarded with the session key.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("shop_id", shop_id)
                    .addParams("page", page)
                    .build().execute(callback);
        }
    }

    /**
     * 请求评论列表
     */
    public void my_evaluation(String page, JsonCallback callback) {
        if (url_is_exit("my_evaluation")) {
            // page and the stored user id are sent.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("page", page)
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .build().execute(callback);
        }
    }


    /**
     * 删除评论
     */
    public void my_evaluation_delete(String id, JsonCallback callback) {
        if (url_is_exit("my_evaluation_delete")) {
            // id comes from the caller and the stored user id goes with it.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("id", id)
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .build().execute(callback);
        }
    }


    /**
     * 外卖定位店铺
     */
    public void takeout_shop(String lat, String lng, String order, String like, String distribution,
                             String reduction, String classid, String cate_two, String page, JsonCallback callback) {
        if (url_is_exit("takeout_shop")) {
            // city_id is read from UserPF.readUserCityId instead of being an argument; the nine
            // filter, location and paging arguments are forwarded unchanged.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("classid", classid)
                    .addParams("cate_two", cate_two)
                    .addParams("order", order)
                    .addParams("like", like)
                    .addParams("distribution", distribution)
                    .addParams("reduction", reduction)
                    .addParams("lat", lat)
                    .addParams("lng", lng)
                    .addParams("page", page)
                    .addParams("city_id", WXApplication.UserPF.readUserCityId())

                    .build().execute(callback);
        }
    }

    /**
     * 外卖左侧
     */
    public void takeout_calass_two(String classid, JsonCallback callback) {
        if (url_is_exit("takeout_calass_two")) {
            // Only classid is sent besides the session key and app_key.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("classid", classid)
                    .build().execute(callback);
        }
    }


    /**
     * 专题商家
     */
    public void project_shop(String project, String lat, String lng, String page, JsonCallback callback) {
        if (url_is_exit("project_shop")) {
            // project, the location and page are forwarded; no user id is sent.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("project", project)
                    .addParams("lat", lat)
                    .addParams("lng", lng)
                    .addParams("page", page)
                    .build().execute(callback);
        }
    }


    /**
     * 我的卡券
     */
    public void my_vouchers(JsonCallback callback) {
        if (url_is_exit("my_vouchers")) {
            // Takes no arguments; the stored user id and session key identify the request.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .build().execute(callback);
        }
    }

    public void takeout_user_order(String page, JsonCallback callback) {
        if (url_is_exit("takeout_user_order")) {
            // page and the stored user id are sent.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("page", page)
                    .build().execute(callback);
        }
    }

    /**
     * 投诉帖子
     */
    public void user_ceide_report(String tid, String content, JsonCallback callback) {
        if (url_is_exit("user_ceide_report")) {
            // tid and content come from the caller.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("tid", tid)
                    .addParams("content", content)
                    .build().execute(callback);
        }
    }


    /**
     * 提交外卖订单信息
     */
    public void submitOutSellOrder(String address, String deliverytime, String type, String desc, String shop_id,
                                   String packing, String shippingfee, String vname, String vprice, String good_num, String price,
                                   String marki_type, String good_desc, String lat, String lng, String vid, String hid, String trading,
                                   String tekuai, String v_order, String a_order, JsonCallback callback) {
        // The installed version code is read from PackageManager before the address lookup and
        // sent as a string; for example versionCode 12 becomes "12". If the package lookup throws
        // NameNotFoundException, the stack trace is printed, version stays "" and the order is
        // still sent.
        PackageManager pm = WXApplication.context.getPackageManager();
        PackageInfo pi = null;
        int versionCode = 0;
        String version = "";
        try {
            pi = pm.getPackageInfo(WXApplication.context.getPackageName(), 0);
            versionCode = pi.versionCode;
            version = versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (url_is_exit("takeout_order_addn")) {
            // trading is hashed with MD5Util.toMD5_32, uuid and utel come from UserPF and wm_type
            // is fixed to "1"; every other order field is forwarded as given.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("address", address)
                    .addParams("deliverytime", deliverytime)
                    .addParams("type", type)
                    .addParams("desc", desc)
                    .addParams("shop_id", shop_id)
                    .addParams("packing", packing)
                    .addParams("shippingfee", shippingfee)
                    .addParams("vname", vname)
                    .addParams("vprice", vprice)
                    .addParams("good_num", good_num)
                    .addParams("price", price)
                    .addParams("marki_type", marki_type)
                    .addParams("good_desc", good_desc)
                    .addParams("lat", lat)
                    .addParams("lng", lng)
                    .addParams("vid", vid)
                    .addParams("hid", hid)
                    .addParams("trading", MD5Util.toMD5_32(trading))
                    .addParams("uuid", WXApplication.UserPF.readUUid())
                    .addParams("wm_type", "1")
                    .addParams("version", version)
                    .addParams("utel", WXApplication.UserPF.readUserAddressPhone())
                    .addParams("tekuai", tekuai)
                    .addParams("v_order", v_order)
                    .addParams("a_order", a_order)
                    .build().execute(callback);
        }
    }


    /**
     * 城市列表
     */
    public void city_list(JsonCallback callback) {
        if (url_is_exit("city_list")) {
            // Sends only the session key and app_key.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .build().execute(callback);
        }
    }

    public void takeout_kman(String type, String order_id, String eid, String num, String content, String shop_id,
                             String pid, JsonCallback callback) {
        if (url_is_exit("takeout_kman")) {
            // All seven caller fields are forwarded with the stored user id and session key.
            OkHttpUtils.post().url(url).addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("order_id", order_id)
                    .addParams("type", type)
                    .addParams("eid", eid)
                    .addParams("num", num)
                    .addParams("content", content)
                    .addParams("shop_id", shop_id)
                    .addParams("pid", pid)
                    .build().execute(callback);
        }
    }


    public void marki_order_more(String orderid, JsonCallback callback) {
        if (url_is_exit("marki_order_more")) {
            // Only orderid comes from the caller.
            OkHttpUtils.post().url(url).addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("orderid", orderid)
                    .build().execute(callback);
        }
    }

    /**
     * trading is forwarded as passed in; code is the SMS code of a reset ("" for a change after user_trading).
     */
    public void edit_trading(String trading, String code, JsonCallback callback) {
        if (url_is_exit("edit_trading")) {
            // uid and session key come from UserPF; trading and code are the only caller fields.
            OkHttpUtils.post().url(url).addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("trading", trading)
                    .addParams("code", code)
                    .build().execute(callback);
        }
    }

    public void user_moneystlist(String page, JsonCallback callback) {
        if (url_is_exit("user_moneystlist")) {
            // page is the only caller field.
            OkHttpUtils.post().url(url).addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("page", page)
                    .build().execute(callback);
        }
    }

    public void user_refund(String orderid, String title, String content, JsonCallback callback) {
        if (url_is_exit("user_refund")) {
            // orderid, title and content are forwarded unchanged.
            OkHttpUtils.post().url(url).addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("title", title)
                    .addParams("orderid", orderid)
                    .addParams("content", content)
                    .build().execute(callback);
        }
    }

    public void user_reminder(String orderid, JsonCallback callback) {
        if (url_is_exit("user_reminder")) {
            // Sends only orderid with the stored user.
            OkHttpUtils.post().url(url).addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("orderid", orderid)
                    .build().execute(callback);
        }

    }

    public void user_order_lat(String lat, String lng, String shop_id, JsonCallback callback) {
        // Posts to user_lat with the coordinates and shop_id, forwarded as given.
        if (url_is_exit("user_lat")) {
            OkHttpUtils.post().url(url).addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("lat", lat)
                    .addParams("lng", lng)
                    .addParams("shop_id", shop_id)
                    .build().execute(callback);
        }
    }

    public void wm_share_ok(String time_uid, JsonCallback callback) {
        if (url_is_exit("wm_share_ok")) {
            // time_uid is the only caller field.
            OkHttpUtils.post().url(url).addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("time_uid", time_uid)
                    .build().execute(callback);
        }
    }

    public void jude_new_user(JsonCallback callback) {
        if (url_is_exit("jude_new_user")) {
            // Sends the stored uuid along with the user id and session key; takes nothing from the
            // caller.
            OkHttpUtils.post().url(url).addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uuid", WXApplication.UserPF.readUUid())
                    .build().execute(callback);
        }
    }

    public void withdrawal_wx(String money, String type, String openid, JsonCallback callback) {
        if (url_is_exit("withdrawal_wx")) {
            // money, type and openid are forwarded unchanged with the stored user.
            OkHttpUtils.post().url(url).addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("money", money)
                    .addParams("type", type)
                    .addParams("openid", openid)
                    .build().execute(callback);
        }
    }

    public void delete_message(JsonCallback callback) {
        if (url_is_exit("delete_message")) {
            // Takes no request data from the caller; the stored user and session key are all that
            // is sent.
            OkHttpUtils.post().url(url).addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("app_key", MD5Util.getMD5Key(url))
                    .build().execute(callback);
        }
    }

    /**
     * 输入密码
     */
    public void user_trading(String trading, JsonCallback callback) {
        if (url_is_exit("user_trading")) {
            // The entered trading value is hashed with MD5Util.toMD5_32 before sending.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("trading", MD5Util.toMD5_32(trading))
                    .build().execute(callback);
        }
    }

    /**
     * 领取红包
     */
    public void obtain_marki(String qid, JsonCallback callback) {
        if (url_is_exit("obtain_marki")) {
            // qid is the only caller field.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("qid", qid)
                    .build().execute(callback);
        }
    }

    /**
     * 积分记录
     */
    public void integral_list(String page, JsonCallback callback) {
        if (url_is_exit("integral_list")) {
            // page is the only caller field.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("page", page)
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build().execute(callback);
        }
    }

    /**
     * 领取卡券
     */
    public void my_vouchersid(String vouchersid, JsonCallback callback) {
        if (url_is_exit("my_vouchersid")) {
            // Posts to my_vouchersid, a different endpoint from the vouchers_add used by
            // my_vouchers(String), with the same vouchersid key.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("vouchersid", vouchersid)
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build().execute(callback);
        }
    }

    /**
     * 满减活动
     */
    public void just_allpay(JsonCallback callback) {
        if (url_is_exit("just_allpay")) {
            // Takes no arguments; only the stored user and session key are sent.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build().execute(callback);
        }
    }

    public void just_new(String vid, String type, JsonCallback callback) {
        if (url_is_exit("just_new")) {
            // vid and type are forwarded with the stored user.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("vid", vid)
                    .addParams("type", type)
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .build().execute(callback);
        }
    }

    public void wmuser_refund(String orderid, JsonCallback callback) {
        if (url_is_exit("wmuser_refund")) {
            // Only orderid comes from the caller, unlike user_refund, which also sends a title and
            // content.
            OkHttpUtils.post().url(url).addParams("app_key", MD5Util.getMD5Key(url))
                    .addParams("uid", WXApplication.UserPF.readUserId())
                    .addParams("session_key", WXApplication.UserPF.readSessionKey())
                    .addParams("orderid", orderid)
                    .build().execute(callback);
        }
    }
}
