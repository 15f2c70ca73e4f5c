/*
 * Turns a comma-separated list of permission names into one rationale sentence, joining the parts
 * with ", " and "& " and ending it with a period.
 */
package com.lorlalin.wifisecuritymanager.futils;

public class MyRuntimePermission {

    /**
     * An empty input returns just ".". Input without ", " skips the splitting, so "Camera" becomes
     * "Camera.".
     */
    public static String getRationalText(String rationaleMessage) {
        if (!rationaleMessage.equals("")) {
            if (rationaleMessage.contains(", ")) {
                String[] msgArray = rationaleMessage.split(", ");
                if (msgArray.length > 0) {
                    rationaleMessage = "";

                    if (msgArray.length == 3) {
                        for (int i = 0; i < msgArray.length; i++) {
                            // Each part before the last two loses its final character before ", "
                            // is appended, and each of the last two parts is followed by "& ". For
                            // exactly three parts, only the first part is shortened.
                            if (i < 1) {
                                rationaleMessage += msgArray[i].substring(0, (msgArray[i].length() - 1)) + ", ";
                            } else {
                                rationaleMessage += msgArray[i] + "& ";
                            }
                        }
                    } else if (msgArray.length >= 3) {
                        for (int i = 0; i < msgArray.length; i++) {
                            if (i < msgArray.length - 2) {
                                rationaleMessage += msgArray[i].substring(0, (msgArray[i].length() - 1)) + ", ";
                            } else {
                                rationaleMessage += msgArray[i] + "& ";
                            }
                        }
                    } else {
                        for (int i = 0; i < msgArray.length; i++) {
                            rationaleMessage += msgArray[i] + "& ";
                        }
                    }


                }
            }

            // Each trim removes three characters: the two-character separator plus the character
            // before it.
            if (rationaleMessage.endsWith(", "))
                rationaleMessage = rationaleMessage.substring(0, (rationaleMessage.length() - 3));

            if (rationaleMessage.endsWith("& "))
                rationaleMessage = rationaleMessage.substring(0, (rationaleMessage.length() - 3));
        }
        return rationaleMessage + ".";
    }
}
