/*
 * Orders SortLetter rows by their section character: A to Z ascending, then '#' after every
 * letter.
 */
package com.quanotra.property.framework.view.select;

import java.util.Comparator;

/**
 * 按首字母排序，A 到 Z，非字母（"#"）排在最后；同一字母的行保持原顺序
 */
public class LetterComparator implements Comparator<SortLetter> {

    @Override
    public int compare(SortLetter o1, SortLetter o2) {
        char c1 = o1.sectionChar();
        char c2 = o2.sectionChar();
        // Equal sections compare as 0, so a stable sort such as Collections.sort keeps their input
        // order.
        if (c1 == c2) {
            return 0;
        }
        if (c1 == '#') {
            return 1;
        }
        if (c2 == '#') {
            return -1;
        }
        return c1 < c2 ? -1 : 1;
    }
}
