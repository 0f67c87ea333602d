package com.obvevo.recreation.entity;

/**
 * 图片专题的评论（字段与姐们内容的评论相同）
 */
public class ImgCommentInfo extends CmsCommentInfo {
}
