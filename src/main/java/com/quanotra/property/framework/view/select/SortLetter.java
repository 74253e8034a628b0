/*
 * Plain data row for the letter-sorted list. It holds a display name, a code, a letter string
 * whose first character picks the section, and a public search token.
 */
package com.quanotra.property.framework.view.select;

/**
 * 按首字母排序的一行：显示名称、编码、首字母（A-Z，其他为 "#"）和搜索用的 sortToken
 */
public class SortLetter {

    private String name;
    private String code;
    private String sortLetter;
    /** 搜索因子，由 SearchFilterUtil.parseName 生成 */
    public String sortToken;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    /**
     * 分组字母：sortLetter 的首字母为 A-Z 时返回它，否则返回 '#'
     */
    char sectionChar() {
        // Missing or empty letters fall into '#'. Otherwise the first character is upper-cased, so
        // "zhy" gives 'Z' and "1a" gives '#'.
        if (sortLetter == null || sortLetter.length() == 0) {
            return '#';
        }
        char c = Character.toUpperCase(sortLetter.charAt(0));
        return c >= 'A' && c <= 'Z' ? c : '#';
    }
}
