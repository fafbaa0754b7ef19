/*
 * Maps a fit-mode name to an integer code: "centerCrop" gives 991, "fitBottom" gives 992, and any
 * other non-null string gives 990.
 */
package app.sticker;

public class FitMode {
    int code = 0;
    public FitMode(String fitModeString){
        if(fitModeString.equals("centerCrop")){
            code = 991;
        } else if(fitModeString.equals("fitBottom")){
            code = 992;
        }
        else{
            code = 990;
        }

    }
    public int getCode(){
        return code;
    }
}
