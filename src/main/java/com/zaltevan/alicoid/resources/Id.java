/*
 * Gives 53 names their int constants, which fill 2131492864 to 2131492916 with each value used
 * once. Unlike the drawable and layout constants, the values don't follow name order:
 * RelativeLayout1 holds the lowest, 2131492864, and alicoidabout the highest. Names that look
 * alike point to different entries, so each must be used by its exact spelling.
 */
package com.zaltevan.alicoid.resources;

public final class Id {

    public final static int RelativeLayout1=2131492864;
    public final static int activate=2131492885;
    public final static int analogClock=2131492881;
    public final static int banner=2131492889;
    public final static int chkSave=2131492875;
    public final static int city=2131492888;
    public final static int condition=2131492893;
    public final static int copy=2131492908;
    public final static int edit=2131492905;
    public final static int editTextField=2131492874;
    public final static int hint_apps=2131492900;
    public final static int hint_contacts=2131492901;
    public final static int hint_fhem=2131492902;
    public final static int iSpeechLogoSpeaking=2131492897;
    /**
     * image (2131492878), image1 (2131492870), image2 (2131492869) and image3 (2131492872) are
     * four separate constants; image2 sits one below image1, so the digit in a name says nothing
     * about value order.
     */
    public final static int image=2131492878;
    public final static int image1=2131492870;
    public final static int image2=2131492869;
    public final static int img_license=2131492879;
    public final static int layout=2131492877;
    public final static int layout_webview=2131492895;
    public final static int message=2131492880;
    /**
     * progress_bar (2131492887) and progressBar1 (2131492873) are 14 apart, and seperator
     * (2131492890) is apart from seperator1 and seperator2 (2131492866, 2131492867); either
     * spelling compiles, but each resolves to a different entry.
     */
    public final static int progress_bar=2131492887;
    public final static int remove=2131492910;
    public final static int remove_all=2131492911;
    public final static int removeedit=2131492906;
    public final static int seperator1=2131492866;
    public final static int seperator2=2131492867;
    public final static int share=2131492907;
    public final static int suggest=2131492909;
    public final static int temperature=2131492894;
    public final static int text1=2131492865;
    public final static int text2=2131492868;
    public final static int txtSave=2131492876;
    public final static int voiceSearchButton=2131492896;
    public final static int voiceSearchButton_large=2131492904;
    public final static int weekday=2131492891;
    public final static int weekday_date=2131492892;
    /**
     * The five alicoid constants fill the top of the range, from alicoidsettings at 2131492912
     * through alicoidfeedback, alicoidhelp and alicoidaddtext to alicoidabout at 2131492916,
     * though they are listed in another order.
     */
    public final static int alicoidhelp=2131492914;
    public final static int alicoidfeedback=2131492913;
    public final static int alicoidsettings=2131492912;
    public final static int alicoidabout=2131492916;
    public final static int alicoidaddtext=2131492915;
    public final static int frame=2131492882;
    public final static int title=2131492883;
    public final static int subtitle=2131492884;
    public final static int onmap=2131492886;
    public final static int list=2131492899;
    public final static int hint=2131492898;
    public final static int layout_large=2131492903;
    public final static int seperator=2131492890;
    public final static int image3=2131492872;
    public final static int progressBar1=2131492873;
    public final static int text3=2131492871;
}
