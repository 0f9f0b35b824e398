package com.obsavel.videoeditor.mvvm.model.bean;

import java.io.Serializable;

/**
 * An artist of a music-library item (ItemsStationsEntity.artists).
 */
public class ArtistEntity implements Serializable {
}
