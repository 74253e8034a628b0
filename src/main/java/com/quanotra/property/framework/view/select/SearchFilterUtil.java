/*
 * Process-wide singleton that builds search tokens for SortLetter rows and keeps its own list of
 * the searchable rows.
 */
package com.quanotra.property.framework.view.select;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 搜索辅助：为每一行生成搜索因子（名称和拼音首字母），并保存可供搜索的行
 */
public class SearchFilterUtil {

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static SearchFilterUtil instance;

    private final List<SortLetter> sortDatas = new ArrayList<SortLetter>();

    private SearchFilterUtil() {
    }

    public static synchronized SearchFilterUtil getInstance() {
        if (instance == null) {
            instance = new SearchFilterUtil();
        }
        return instance;
    }

    /**
     * 生成搜索因子："拼音首字母(小写) 名称"，例如 ("中海园", "ZHY") 得到 "zhy 中海园"
     */
    public String parseName(String name, String letters) {
        // Null inputs become empty text, so (null, "ZHY") gives "zhy " with the trailing space.
        // Lower-casing uses the device locale.
        String l = letters == null ? "" : letters.toLowerCase(Locale.getDefault());
        String n = name == null ? "" : name;
        return l + " " + n;
    }

    /**
     * 保存供搜索的数据（替换之前保存的数据）
     */
    public void initSortDatas(List<SortLetter> list) {
        // The rows are copied into this list, so later changes to the passed list are not seen
        // here. Null just empties the list.
        sortDatas.clear();
        if (list != null) {
            sortDatas.addAll(list);
        }
    }
}
