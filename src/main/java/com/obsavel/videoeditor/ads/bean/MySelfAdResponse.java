/*
 * Holds one decoded ad response: a return code and message, an action id, two int version codes,
 * and two lists of app entries, one of HomeAppListBean and one of ShareAppListBean. Every member
 * is a plain getter or setter with no checks, defaults or copying, so callers read exactly what
 * was last assigned and must handle null lists themselves. The two nested bean types carry the
 * same per-app fields, and only the home entry adds install_app.
 */
package com.obsavel.videoeditor.ads.bean;

import java.util.List;

public class MySelfAdResponse {

    /**
     * Both version codes and retCode are ints, so they read as 0 until assigned; the class never
     * compares or interprets them.
     */
    private int homeVerCode;
    private int shareVerCode;
    private int retCode;
    private String actionId;
    private String retMsg;
    /**
     * The lists stay null until set, and their getters hand back the stored reference itself, so
     * changes made through a returned list are seen by every later reader of this object.
     */
    private List<HomeAppListBean> homeAppList;
    private List<ShareAppListBean> shareAppList;

    public String getActionId() {
        return actionId;
    }

    public List<HomeAppListBean> getHomeAppList() {
        return homeAppList;
    }

    public int getHomeVerCode() {
        return homeVerCode;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public List<ShareAppListBean> getShareAppList() {
        return shareAppList;
    }

    public int getShareVerCode() {
        return shareVerCode;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    /**
     * Stores the caller's list without copying, so later edits by the caller show through
     * getHomeAppList; a null argument is stored as given.
     */
    public void setHomeAppList(List<HomeAppListBean> homeAppList) {
        this.homeAppList = homeAppList;
    }

    public void setHomeVerCode(int homeVerCode) {
        this.homeVerCode = homeVerCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public void setShareAppList(List<ShareAppListBean> shareAppList) {
        this.shareAppList = shareAppList;
    }

    public void setShareVerCode(int shareVerCode) {
        this.shareVerCode = shareVerCode;
    }

    /**
     * One app entry of the home list; its underscore-named fields are read and written only
     * through the matching getters and setters.
     */
    public static class HomeAppListBean {

        private int id;
        private String app_name;
        private String package_name;
        private String app_brief;
        private String app_detail;
        /**
         * is_ad and is_preload are plain ints rather than booleans; nothing here restricts them to
         * 0 or 1 or gives any value a meaning.
         */
        private int is_ad;
        private int is_preload;
        private String icon_url;
        private String pic_url;
        private String click_url;
        /**
         * The explicit 0 matches Java's default for an int field; install_app exists only on home
         * entries, so ShareAppListBean has no such getter.
         */
        private int install_app = 0;

        public String getApp_brief() {
            return app_brief;
        }

        public String getApp_detail() {
            return app_detail;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getClick_url() {
            return click_url;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public int getId() {
            return id;
        }

        public int getInstall_app() {
            return install_app;
        }

        public int getIs_ad() {
            return is_ad;
        }

        public int getIs_preload() {
            return is_preload;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setApp_brief(String app_brief) {
            this.app_brief = app_brief;
        }

        public void setApp_detail(String app_detail) {
            this.app_detail = app_detail;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public void setClick_url(String click_url) {
            this.click_url = click_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setInstall_app(int install_app) {
            this.install_app = install_app;
        }

        public void setIs_ad(int is_ad) {
            this.is_ad = is_ad;
        }

        public void setIs_preload(int is_preload) {
            this.is_preload = is_preload;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }
    }

    /**
     * Same fields as HomeAppListBean except install_app, with no common supertype, so code that
     * handles both lists must treat each type separately.
     */
    public static class ShareAppListBean {

        private int id;
        private String app_name;
        private String package_name;
        private String app_brief;
        private String app_detail;
        private int is_ad;
        private int is_preload;
        private String icon_url;
        private String pic_url;
        private String click_url;

        public String getApp_brief() {
            return app_brief;
        }

        public String getApp_detail() {
            return app_detail;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getClick_url() {
            return click_url;
        }

        public String getIcon_url() {
            return icon_url;
        }

        public int getId() {
            return id;
        }

        public int getIs_ad() {
            return is_ad;
        }

        public int getIs_preload() {
            return is_preload;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getPic_url() {
            return pic_url;
        }

        public void setApp_brief(String app_brief) {
            this.app_brief = app_brief;
        }

        public void setApp_detail(String app_detail) {
            this.app_detail = app_detail;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public void setClick_url(String click_url) {
            this.click_url = click_url;
        }

        public void setIcon_url(String icon_url) {
            this.icon_url = icon_url;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setIs_ad(int is_ad) {
            this.is_ad = is_ad;
        }

        public void setIs_preload(int is_preload) {
            this.is_preload = is_preload;
        }

        public void setPackage_name(String package_name) {
            this.package_name = package_name;
        }

        public void setPic_url(String pic_url) {
            this.pic_url = pic_url;
        }
    }
}
