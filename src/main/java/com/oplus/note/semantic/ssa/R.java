package com.oplus.note.semantic.ssa;

public final class R {
    public static final class raw {
        public static int config;
        public static int slot_re;
        public static int tag_time_re;
        public static int time_slot_model_231011;

        private raw() {
        }

        static {
            config = 2131755011;
            slot_re = 2131755016;
            tag_time_re = 2131755017;
            time_slot_model_231011 = 2131755018;
        }
    }

    public static final class string {
        public static int version_name;

        private string() {
        }

        static {
            version_name = 2131821959;
        }
    }

    private R() {
    }
}
