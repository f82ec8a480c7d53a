package com.jraska.time;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int autoStart = 2130968629;
        public static final int countDownHours = 2130968790;
        public static final int countDownMillis = 2130968791;
        public static final int countDownMinutes = 2130968792;
        public static final int countDownSeconds = 2130968793;
        public static final int displayPrecision = 2130968810;
        public static final int pauseTickingOnWindowDisappear = 2130969087;
        public static final int tickInterval = 2130969250;
    }

    public static final class id {
        private id() {}

        public static final int fitTickInterval = 2131296525;
        public static final int hundredths = 2131296566;
        public static final int millis = 2131296786;
        public static final int seconds = 2131296952;
        public static final int tenths = 2131297017;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] AbstractTimerView = {
                R.attr.autoStart,
                R.attr.displayPrecision,
                R.attr.pauseTickingOnWindowDisappear,
                R.attr.tickInterval
        };
        public static final int AbstractTimerView_autoStart = 0;
        public static final int AbstractTimerView_displayPrecision = 1;
        public static final int AbstractTimerView_pauseTickingOnWindowDisappear = 2;
        public static final int AbstractTimerView_tickInterval = 3;

        public static final int[] CountDownTimerView = {
                R.attr.countDownHours,
                R.attr.countDownMillis,
                R.attr.countDownMinutes,
                R.attr.countDownSeconds
        };
        public static final int CountDownTimerView_countDownHours = 0;
        public static final int CountDownTimerView_countDownMillis = 1;
        public static final int CountDownTimerView_countDownMinutes = 2;
        public static final int CountDownTimerView_countDownSeconds = 3;
    }
}
