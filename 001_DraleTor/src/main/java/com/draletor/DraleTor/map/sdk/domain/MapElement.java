package com.draletor.DraleTor.map.sdk.domain;

import com.draletor.DraleTor.map.sdk.common.IndexBuffer;
import com.draletor.DraleTor.map.sdk.common.VertexBuffer;

/**
 * The GL buffers of one outline mesh or store: positions (points), fill colour (fillArea), shade
 * (label), highlight colour (extra) and line colour (border); index buffers for the top faces
 * (bgStyle), bottom faces (textStyle), sides (iconStyle), mesh outline (lineStyle) and the flat
 * and raised store outlines (selectedStyle, hoverStyle); level is the triangle index count and
 * index the outline point count.
 */
public class MapElement {

    private VertexBuffer points;

    private VertexBuffer fillArea;

    private VertexBuffer label;

    private VertexBuffer extra;

    private VertexBuffer border;

    private IndexBuffer bgStyle;

    private IndexBuffer textStyle;

    private IndexBuffer iconStyle;

    private IndexBuffer lineStyle;

    private IndexBuffer selectedStyle;

    private IndexBuffer hoverStyle;

    private int level;

    private int index;

    public VertexBuffer getPoints() {
        return points;
    }

    public void setPoints(VertexBuffer points) {
        this.points = points;
    }

    public VertexBuffer getFillArea() {
        return fillArea;
    }

    public void setFillArea(VertexBuffer fillArea) {
        this.fillArea = fillArea;
    }

    public VertexBuffer getLabel() {
        return label;
    }

    public void setLabel(VertexBuffer label) {
        this.label = label;
    }

    public VertexBuffer getExtra() {
        return extra;
    }

    public void setExtra(VertexBuffer extra) {
        this.extra = extra;
    }

    public VertexBuffer getBorder() {
        return border;
    }

    public void setBorder(VertexBuffer border) {
        this.border = border;
    }

    public IndexBuffer getBgStyle() {
        return bgStyle;
    }

    public void setBgStyle(IndexBuffer bgStyle) {
        this.bgStyle = bgStyle;
    }

    public IndexBuffer getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(IndexBuffer textStyle) {
        this.textStyle = textStyle;
    }

    public IndexBuffer getIconStyle() {
        return iconStyle;
    }

    public void setIconStyle(IndexBuffer iconStyle) {
        this.iconStyle = iconStyle;
    }

    public IndexBuffer getLineStyle() {
        return lineStyle;
    }

    public void setLineStyle(IndexBuffer lineStyle) {
        this.lineStyle = lineStyle;
    }

    public IndexBuffer getSelectedStyle() {
        return selectedStyle;
    }

    public void setSelectedStyle(IndexBuffer selectedStyle) {
        this.selectedStyle = selectedStyle;
    }

    public IndexBuffer getHoverStyle() {
        return hoverStyle;
    }

    public void setHoverStyle(IndexBuffer hoverStyle) {
        this.hoverStyle = hoverStyle;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
