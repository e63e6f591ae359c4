// Stand-in for the Tencent IM SDK's image sizes (see TIMImageElem).
package com.tencent;

public enum TIMImageType {
    Original, Thumb, Large
}
