package com.galbeno.newgolden_teacher_newdemo.Adaptor;

/**
 * One drawer group: its title and the drawable resource id of its icon.
 */
public class SampleTO {

    String title;
    int icon;

    public SampleTO(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
