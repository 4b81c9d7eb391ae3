package com.draletor.DraleTor.map.sdk.util;

import com.draletor.DraleTor.map.sdk.enums.LineType;

/**
 * Converts integer codes to {@link LineType}.
 */
public final class LineTypeMapper {

    /**
     * Maps a line type integer to the shared line-type enum.
     *
     * @param lineType line type code; 1 is a full line, anything else a dashed line.
     * @return mapped line type.
     */
    public static LineType toLineType(int lineType) {
        switch(lineType){
            default:
                return LineType.DashLine;
            case 1:
                return LineType.FullLine;
        }
    }
}
