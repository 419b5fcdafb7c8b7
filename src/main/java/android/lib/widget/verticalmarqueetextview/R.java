package android.lib.widget.verticalmarqueetextview;

public final class R {
  private R() {}

  public static final class attr {

    public static final int autoStartMarquee = 2130968662; // 0x7f040056

    public static final int marqueeSpeed = 2130968971; // 0x7f04018b

    public static final int text = 2130969206; // 0x7f040276

    public static final int textAppearance = 2130969208; // 0x7f040278

    public static final int textColor = 2130969222; // 0x7f040286

    public static final int textSize = 2130969231; // 0x7f04028f

    public static final int textStyle = 2130969232; // 0x7f040290

    public static final int typeface = 2130969282; // 0x7f0402c2

    private attr() {}
  }
  public static final class id {

    public static final int bold = 2131296371; // 0x7f090073

    public static final int italic = 2131296602; // 0x7f09015a

    public static final int monospace = 2131296643; // 0x7f090183

    public static final int normal = 2131296652; // 0x7f09018c

    public static final int sans = 2131296711; // 0x7f0901c7

    public static final int serif = 2131296732; // 0x7f0901dc

    private id() {}
  }
  public static final class styleable {

    public static final int[] VerticalMarqueeTextView = {
      0x7f040056, 0x7f04018b, 0x7f040276, 0x7f040278,
      0x7f040286, 0x7f04028f, 0x7f040290, 0x7f0402c2
    };

    public static final int VerticalMarqueeTextView_autoStartMarquee = 0;

    public static final int VerticalMarqueeTextView_marqueeSpeed = 1;

    public static final int VerticalMarqueeTextView_text = 2;

    public static final int VerticalMarqueeTextView_textAppearance = 3;

    public static final int VerticalMarqueeTextView_textColor = 4;

    public static final int VerticalMarqueeTextView_textSize = 5;

    public static final int VerticalMarqueeTextView_textStyle = 6;

    public static final int VerticalMarqueeTextView_typeface = 7;

    private styleable() {}
  }
}
