package angel.devil;

public final class R {
    public static final class string {
        public static final int app_name=2131100001;
        public static final int hello=2131100017;
    }
    public static final class drawable {
        public static final int ic_launcher=2130838061;
    }
}
