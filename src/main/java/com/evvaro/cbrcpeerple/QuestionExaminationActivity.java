package com.evvaro.cbrcpeerple;

/**
 * Assessment Mode questions. The screen is QuestionActivity; setting_tbl decides how it behaves.
 */
public class QuestionExaminationActivity extends QuestionActivity {
}
