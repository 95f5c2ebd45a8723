package com.ralronia.aegis.player.internal;

/**
 * The message shown for a player error code. The thousands and hundreds say where it failed:
 * 1xxx the device, 2xxx the licence, 3xxx the metadata, 4xxx the app's parameters, 51xx a
 * request (10 media, 20 metadata, 30 manifest, 50 licence; 2 a 4xx reply, 3 a 5xx reply), 6xxx
 * the player.
 */
public final class ErrorMessages {

    private ErrorMessages() {
    }

    public static String getMessage(int code) {
        switch (code) {
            case 1220: return "This video can't be played on this device";
            case 1250:
            case 1251: return "This device does not support the video's protection";
            case 1253: return "This device is not provisioned for protected videos";
            case 2010: return "The licence for this video was refused";
            case 3100: return "The video's information could not be read";
            case 4101: return "The video's playback information is not valid";
            case 5110: return "The video could not be loaded";
            case 5112: return "The video could not be loaded (refused by the server)";
            case 5113: return "The video could not be loaded (server error)";
            case 5120: return "The video's information could not be loaded";
            case 5122: return "The video's information was refused by the server";
            case 5123: return "The video's information could not be loaded (server error)";
            case 5124: return "The video's information could not be loaded (network error)";
            case 5130: return "The video's manifest could not be loaded";
            case 5132: return "The video's manifest was refused by the server";
            case 5133: return "The video's manifest could not be loaded (server error)";
            case 5150: return "The licence could not be obtained";
            case 5151: return "The licence could not be obtained (network error)";
            case 5152: return "The licence could not be obtained (server error)";
            case 6130: return "The video's manifest could not be read";
            default:
                if (code >= 6150 && code < 6200) {
                    return "The video's protection failed on this device (" + code + ")";
                }
                return "The video could not be played (" + code + ")";
        }
    }
}
