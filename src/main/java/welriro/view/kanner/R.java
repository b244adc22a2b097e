package welriro.view.kanner;

public final class R {
	public static final class drawable {
		public static final int dot_blur = 0x7f02008b;
		public static final int ic_launcher = 0x7f0200ad;
		public static final int loading = 0x7F0200BC;
		public static final int dot_focus = 0x7f02008c;
	}
	public static final class id {
		public static final int ll_dot = 0x7f080102;
		public static final int vp = 0x7f080101;
		public static final int v_dot1 = 0x7f080103;
		public static final int v_dot2 = 0x7f080104;
	}
	public static final class layout {
		public static final int kanner_layout = 0x7f030062;
	}
	public static final class string {
		public static final int app_name = 0x7f050000;
	}
	public static final class style {
		public static final int AppBaseTheme = 0x7f060000;

		public static final int AppTheme = 0x7f060001;
	}
}
