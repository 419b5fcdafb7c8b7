/*
 * Maps a numeric error code to a message for the user, inserting title for codes -1000 and -80;
 * any other code gets a generic message.
 */
package com.galdatro.darsyar.helper;

public class ExceptionHelper {
    public static String getErrorMsg(long code, String title) {
        String msg = "خطا داریم";
        if (code == -1000)
            msg = title + " که وارد کردی تکراریه";
        else if (code == -80)
            msg = "نمیتونی این " + title + " رو حذف کنی، چون قسمت های دیگه برنامه ازش استفاده شده";
        else if (code == -1)
            msg = " دوباره سعی کن!";
        return msg;
    }
}
