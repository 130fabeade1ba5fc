/*
 * Describes one named fence area for a city code, with fields for both a circle (center and
 * radius) and a polygon (point list).
 */
package com.tortanix.bike.model;

import java.util.List;

import lombok.Data;

/**
 * Lombok getters return the array and list references themselves, not copies.
 */
@Data
public class AreaConfig {

    /**
     * 圈类型
     */
    private int type;


    /**
     * 图层类型
     */
    private int shapeType;

    /**
     * 城市代码
     */
    private String code;

    /**
     * 围栏名称
     */
    private String name;


    /**
     * 圈型中心点
     */
    private double[] center;

    /**
     * 圆形半径
     */
    private int radius;

    /**
     * 圈型内点集合(多边形)
     */
    private List<double[]> area;
}
