package com.quanotra.property.framework.photopicker;

import java.io.Serializable;

/**
 * 图片选择的配置，PhotoPickerIntent 把它放进 Intent
 */
public class ImageConfig implements Serializable {
}
