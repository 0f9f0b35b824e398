/*
 * Holds a response describing two lists of app entries, a home list and a share list, each with
 * its own version code, plus a return code and message. It is a plain mutable holder: setters
 * store references as given and getters hand back the same references, so nothing is copied or
 * validated here and callers share the list objects. The two nested entry types carry the same
 * identifying, image, text and click fields, except that only the home entry has an install_app
 * value.
 */
package com.obsavel.videoeditor.bean;

import java.util.List;

public class MySelfAdResponse {

    private String actionId;
    /**
     * Separate version codes for the home and share lists; each reads 0 until its setter runs.
     */
    private int homeVerCode;
    private int shareVerCode;
    /**
     * retCode and retMsg are returned as stored; nothing here interprets them, and an unset
     * retCode reads 0.
     */
    private int retCode;
    private String retMsg;
    /**
     * Both lists stay null until set, so callers must check for null as well as for emptiness.
     */
    private List<HomeAppListBean> homeAppList;
    private List<ShareAppListBean> shareAppList;

    public String getActionId() {
        return actionId;
    }

    /**
     * Returns the held list itself, not a copy; edits made through it change this response.
     */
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
     * Stores the caller's list reference without copying; later changes to that list show through
     * getHomeAppList.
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
     * One entry of the home list, with the same fields as ShareAppListBean plus install_app.
     */
    public static class HomeAppListBean {

        private int id;
        /**
         * Field names keep their underscores and the accessor names follow them, so app_name pairs
         * with getApp_name and setApp_name.
         */
        private String app_name;
        private String package_name;
        private String icon_url;
        private String pic_url;
        private String app_detail;
        private String app_brief;
        private String click_url;
        /**
         * is_ad and is_preload are plain int values stored as given; unset values read 0.
         */
        private int is_ad;
        private int is_preload;
        /**
         * Explicitly set to 0, the same as the int default, so an entry never given this value
         * reads 0.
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
     * Mirrors HomeAppListBean field for field except install_app, which exists only on home
     * entries.
     */
    public static class ShareAppListBean {

        private int id;
        private String app_name;
        private String package_name;
        private String icon_url;
        private String pic_url;
        private String app_detail;
        private String app_brief;
        private String click_url;
        private int is_ad;
        private int is_preload;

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
