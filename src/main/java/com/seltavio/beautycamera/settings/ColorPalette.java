/*
 * Provides a fixed set of colors as "#rrggbb" hex strings through an interface constant, which is
 * implicitly public, static and final.
 */
package com.seltavio.beautycamera.settings;

public interface ColorPalette {

    /**
     * Fifty entries in ten groups of five. The first group is neutral, from white to black, and
     * within each group the colors run from lightest to darkest. The array reference is final, but
     * its elements can still be reassigned.
     */
    String[] colors = {

            "#ffffff",
            "#bbbbbb",
            "#4e4e4e",
            "#212121",
            "#000000",

            "#ffd7cd",
            "#f9ab9d",
            "#ec5c60",
            "#cb3243",
            "#cd181f",

            "#fff2ca",
            "#fde472",
            "#f3af59",
            "#fc7f3d",
            "#ed3f0f",

            "#fff1f1",
            "#ffe1e4",
            "#ffa4b9",
            "#ff679f",
            "#fb2c78",

            "#e7d5e7",
            "#d3a6d8",
            "#ba66af",
            "#a53b8e",
            "#65218c",

            "#99d2f9",
            "#81adea",
            "#2961a9",
            "#0e2e89",
            "#171982",

            "#a5e7f6",
            "#7ce3ff",
            "#00b0d0",
            "#058bc0",
            "#08447e",

            "#deeee9",
            "#b3d0c5",
            "#4daf9d",
            "#21887c",
            "#0f664e",

            "#d3e5a6",
            "#aace87",
            "#a3af38",
            "#6d822b",
            "#366131",

            "#e4d9c0",
            "#d6c392",
            "#a3815a",
            "#72462f",
            "#3e3129",


    };

}
