package com.evvaro.cbrcpeerple;

/**
 * Face login at start: TopicLoginActivity's camera flow with no mode, so a recognised student
 * goes to MainActivity.
 */
public class LoginActivity extends TopicLoginActivity {
}
