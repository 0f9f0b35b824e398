/*
 * Feed entry for one recommended video, holding list position, load, play and pause flags, a like
 * value, and nested User and Video records. User and Video are non-static inner classes, so each
 * instance is tied to a RecommendVideos object; the outer object creates one of each at
 * construction, and they are reached through the public user and video fields. Accessors copy
 * values without checks, except that Video.setCreated_time converts its input.
 */
package com.obsavel.videoeditor.mvvm.model.bean;

public class RecommendVideos {
    private int position;
    private boolean isload;
    /**
     * Created eagerly, so user and video are non-null unless a caller replaces them; building
     * another User or Video needs an outer instance, as in outer.new User().
     */
    public User user = new User();
    public Video video = new Video();
    private boolean isplay;
    private boolean isPause = false;
    /**
     * Starts at -1 before any setIsLiked call; the getter returns this raw int, not a boolean.
     */
    private int isLiked = -1;

    public int isIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isIsload() {
        return isload;
    }

    public void setIsload(boolean isload) {
        this.isload = isload;
    }

    public boolean isIsplay() {
        return isplay;
    }

    public void setIsplay(boolean isplay) {
        this.isplay = isplay;
    }

    public boolean isPause() {
        return isPause;
    }

    public void setIsPause(boolean pause) {
        isPause = pause;
    }

    public class Video {

        String id;
        String link;
        String thumbnail_img;
        String url;

        public long getCreated_time() {
            return created_time;
        }

        // 传入的是秒，保存为毫秒
        public void setCreated_time(long created_time) {
            // For example an input of 90 is stored as 90000; getCreated_time returns the stored
            // milliseconds, not the original seconds.
            this.created_time = created_time * 1000;
        }

        long created_time;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getThumbnail_img() {
            return thumbnail_img;
        }

        public void setThumbnail_img(String thumbnail_img) {
            this.thumbnail_img = thumbnail_img;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getLikecount() {
            return likecount;
        }

        public void setLikecount(String likecount) {
            this.likecount = likecount;
        }

        String likecount;
    }

    public class User {

        String profile_picture;
        String full_name;
        String id;
        String username;

        public String getProfile_picture() {
            return profile_picture;
        }

        public void setProfile_picture(String profile_picture) {
            this.profile_picture = profile_picture;
        }

        public String getFull_name() {
            return full_name;
        }

        public void setFull_name(String full_name) {
            this.full_name = full_name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }
    }


}
