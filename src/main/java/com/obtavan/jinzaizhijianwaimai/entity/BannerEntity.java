/*
 * Describes one home-page carousel entry: a picture, an optional shop link, an optional video and
 * a target page, all stored as strings for the caller to interpret.
 */
package com.obtavan.jinzaizhijianwaimai.entity;

/**
 * 首页轮播项：图片 pic；shop_id 为 "0" 或空表示不是商家；videos 为 "1" 表示视频（video 为视频地址）；url 为点击打开的页面。
 */
public class BannerEntity {

    private String pic;
    private String shop_id;
    private String url;
    /**
     * videos is the flag ("1" means the entry is a video), while video holds the video address
     * itself; a check reads the first and playback uses the second.
     */
    private String videos;
    private String video;

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getShop_id() {
        return shop_id;
    }

    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVideos() {
        return videos;
    }

    public void setVideos(String videos) {
        this.videos = videos;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
