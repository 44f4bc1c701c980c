package com.evvaro.cbrcpeerple;

/**
 * Practice Mode questions. The screen is QuestionActivity; setting_tbl decides how it behaves.
 */
public class QuestionTrainingActivity extends QuestionActivity {
}
