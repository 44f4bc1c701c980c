package com.evvaro.cbrcpeerple;

/**
 * Facial features setup: TopicLoginActivity's camera flow in registration mode.
 */
public class Capture2Activity extends TopicLoginActivity {

    @Override
    protected String loginType() {
        return "Y";
    }
}
