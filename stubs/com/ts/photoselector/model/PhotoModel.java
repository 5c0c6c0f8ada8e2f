// Stands in for the outside photo selector library's photo model (com.ts.photoselector), which no
// package registry serves: one picked or shown image, named by its file path.
package com.ts.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {
    private static final long serialVersionUID = 1L;

    private String originalPath;

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }
}
