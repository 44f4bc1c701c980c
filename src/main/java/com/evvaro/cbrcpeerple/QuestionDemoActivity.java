package com.evvaro.cbrcpeerple;

/**
 * Pre-Board questions, and those of any mode other than Scan, Practice and Assessment. The screen is QuestionActivity; setting_tbl decides how it behaves.
 */
public class QuestionDemoActivity extends QuestionActivity {
}
