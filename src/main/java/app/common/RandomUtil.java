/*
 * Builds ids from the current nanoTime in decimal followed by six random characters drawn from
 * digits and upper and lower case letters, a 62-symbol alphabet.
 */
package app.common;

import java.util.Random;

public abstract class RandomUtil {
    private static String randomString(int length){
        StringBuffer str=new StringBuffer("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
        StringBuffer sb=new StringBuffer();
        Random r=new Random();
        int range=str.length();
        for(int i=0;i<length;i++){
            sb.append(str.charAt(r.nextInt(range)));
        }
        return sb.toString();
    }


    public static String generateId() {
        return getNanoTimeString() + randomString(6);
    }

    private static String getNanoTimeString() {
        return String.valueOf(System.nanoTime());
    }
}
