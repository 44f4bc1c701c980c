package com.evvaro.cbrcpeerple;

/**
 * Scan Mode questions. The screen is QuestionActivity; setting_tbl decides how it behaves.
 */
public class QuestionLearningActivity extends QuestionActivity {
}
