package com.lorvotor.doll.interfaces;

import java.util.List;

/**
 * 调色板选色
 */
public interface OnSelectColorChange {
    List<Integer> getColorValue();

    /**
     * ColorPickerView passes this list back with every colour it picks.
     */
    List<Integer> getSenceValue();

    /**
     * @param color  the picked colour as [r, g, b]
     * @param sences the scene positions it recolours
     */
    void setColorChange(List<Integer> color, List<Integer> sences);
}
