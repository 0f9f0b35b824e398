// Stands in for the Xinmei365 font SDK's Font bean (no registry serves the SDK).
package com.xinmei365.fontsdk.bean;

import java.io.Serializable;

public class Font implements Serializable {

    private static final long serialVersionUID = 1L;
}
