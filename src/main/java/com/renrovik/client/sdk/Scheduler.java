package com.renrovik.client.sdk;

import com.renrovik.client.annotations.OnAlias;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls a bot's @OnAlias method every day at a given time of day.
 */
public class Scheduler {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private Timer timer = new Timer("scheduler", true);

    /**
     * The first call is today if the time is still ahead, else tomorrow. The method gets the api
     * as its argument, as event handlers do.
     */
    public void Schedule(final Object bot, final TeamchatAPI api, String alias, int hour, int minute, int second) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, second);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() < System.currentTimeMillis())
            at.add(Calendar.DAY_OF_MONTH, 1);
        for (final Method m : bot.getClass().getMethods()) {
            OnAlias onAlias = m.getAnnotation(OnAlias.class);
            if (onAlias == null || !onAlias.value().equals(alias))
                continue;
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {
                        m.invoke(bot, api);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, at.getTime(), DAY);
        }
    }
}
