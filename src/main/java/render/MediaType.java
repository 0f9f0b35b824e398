/*
 * Kinds of media a clip or pin holds; MediaPool branches on Image and Sticker.
 */
package render;

public enum MediaType {
    Video,Image,Camera,Sticker,Draw,Unknown;
}
