package androidx.cardview;

public final class R {
  private R() {}

  public static final class attr {

    public static final int cardBackgroundColor = 2130968692; // 0x7f040074

    public static final int cardCornerRadius = 2130968693; // 0x7f040075

    public static final int cardElevation = 2130968694; // 0x7f040076

    public static final int cardMaxElevation = 2130968695; // 0x7f040077

    public static final int cardPreventCornerOverlap = 2130968696; // 0x7f040078

    public static final int cardUseCompatPadding = 2130968697; // 0x7f040079

    public static final int cardViewStyle = 2130968698; // 0x7f04007a

    public static final int contentPadding = 2130968762; // 0x7f0400ba

    public static final int contentPaddingBottom = 2130968763; // 0x7f0400bb

    public static final int contentPaddingLeft = 2130968764; // 0x7f0400bc

    public static final int contentPaddingRight = 2130968765; // 0x7f0400bd

    public static final int contentPaddingTop = 2130968766; // 0x7f0400be

    private attr() {}
  }
  public static final class color {

    public static final int cardview_dark_background = 2131099701; // 0x7f060035

    public static final int cardview_light_background = 2131099702; // 0x7f060036

    public static final int cardview_shadow_end_color = 2131099703; // 0x7f060037

    public static final int cardview_shadow_start_color = 2131099704; // 0x7f060038

    private color() {}
  }
  public static final class dimen {

    public static final int cardview_compat_inset_shadow = 2131165268; // 0x7f070054

    public static final int cardview_default_elevation = 2131165269; // 0x7f070055

    public static final int cardview_default_radius = 2131165270; // 0x7f070056

    private dimen() {}
  }
  public static final class style {

    public static final int Base_CardView = 2131820557; // 0x7f11000d

    public static final int CardView = 2131820713; // 0x7f1100a9

    public static final int CardView_Dark = 2131820714; // 0x7f1100aa

    public static final int CardView_Light = 2131820715; // 0x7f1100ab

    private style() {}
  }
  public static final class styleable {

    public static final int[] CardView = {
      0x101013f, 0x1010140, 0x7f040074, 0x7f040075,
      0x7f040076, 0x7f040077, 0x7f040078, 0x7f040079,
      0x7f0400ba, 0x7f0400bb, 0x7f0400bc, 0x7f0400bd, 0x7f0400be
    };

    public static final int CardView_android_minHeight = 1;

    public static final int CardView_android_minWidth = 0;

    public static final int CardView_cardBackgroundColor = 2;

    public static final int CardView_cardCornerRadius = 3;

    public static final int CardView_cardElevation = 4;

    public static final int CardView_cardMaxElevation = 5;

    public static final int CardView_cardPreventCornerOverlap = 6;

    public static final int CardView_cardUseCompatPadding = 7;

    public static final int CardView_contentPadding = 8;

    public static final int CardView_contentPaddingBottom = 9;

    public static final int CardView_contentPaddingLeft = 10;

    public static final int CardView_contentPaddingRight = 11;

    public static final int CardView_contentPaddingTop = 12;

    private styleable() {}
  }
}
