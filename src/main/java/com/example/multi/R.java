package com.example.multi;

public final class R {
    public static final class dimen {
        private dimen() {}
    }

    public static final class drawable {
        private drawable() {}
    }

    public static final class id {
        public static final int updateProgressBar = 2131297253;
        public static final int updateProgressText = 2131297392;
        public static final int updateSizeText = 2131297393;

        private id() {}
    }

    public static final class layout {
        public static final int updateDialogLayout = 2131493159;

        private layout() {}
    }

    public static final class menu {
        private menu() {}
    }

    public static final class string {
        private string() {}
    }
}
