/*
 * Gathers string keys that name detection capabilities, grouped by NLP, vision, OCR, chart, face,
 * human, gesture, image, audio, document, telecom and document-AI areas. Each key is a
 * compile-time const, so it is inlined where used and can serve in when-branches and annotations.
 * Values are lowercase snake_case, and every value in the object is distinct, so a string maps
 * back to at most one constant; keep it so when adding keys. Constant prefixes do not always match
 * value prefixes, so compare values, not constant names.
 */
package com.oplus.aiunit.core.data

/**
 * Aiunit detect name with any type
 */
object DetectName {
    /*
     * Common capabilities NLP
     * */
    const val UNKNOWN = "unknown"
    /**
     * Value carries the common_ prefix, unlike most other keys grouped under common capabilities.
     */
    const val COMMON_BASE = "common_base"
    const val TEST_ENGINE = "test_engine" //用于测试引擎版本的能力
    const val NLP_LANGUAGE_ID = "language_identify"
    /**
     * Value has no nlp_ prefix although the constant does, so a prefix test on nlp_ misses it.
     */
    const val NLP_TEXT_EXTRACT = "text_extract" //表格提取
    const val NLP_SCHEDULE = "nlp_schedule" //日程提取
    const val NLP_ADDRESS_EXTRACT = "nlp_address_extract" //地址提取
    const val NLP_TEXT_FILTER = "nlp_text_filter"
    const val NLP_TEXT_SMOOTH = "nlp_text_smooth"
    /**
     * Constant spelling is kept as is; its value has no common_ prefix.
     */
    const val COMON_PERSISTENTAUTHENTICATION = "persistent_authentication" //持续性认证检测
    const val AIGC_ARTICLE_SUMMARY = "aigc_article_summary" //文章总结
    /**
     * Value starts with aigc_, not nlp_, matching the article-summary key above rather than its
     * constant name.
     */
    const val NLP_CALL_SUMMARY = "aigc_call_summary" //通话纪要总结
    const val NLP_FILE_LABEL = "file_label" //文档分类总结
    const val NLP_NER_AUTO_FILL = "ner_auto_fill"
    const val NLP_NER_TEXT_INTENT = "ner_text_intent"
    const val COMMON_APP_RECOMMENDATION = "app_recommendation"
    const val COMMON_RULE_DETECT = "rule_detect"


    /*
    * VisionCapabilities
    * */
    const val VISION_MULTI_OBJECT_DETECTION = "multi_object_detection"
    const val VISION_HD_PORTRAIT = "hd_portrait"
    const val VISION_CARD_DETECTION = "card_detection"
    /**
     * Both picture keys here use the aigc_ prefix in their values rather than vision_ or picture_.
     */
    const val VISION_PICTURE_INPAINTING = "aigc_sdinpainting"
    const val VISION_PICTURE_SEGMENTATION = "aigc_segmentation"
    const val VISION_SKY_SEGMENT = "sky_segment"
    /**
     * Separate key from sky_segment; the two strings are not interchangeable even though one
     * extends the other.
     */
    const val VISION_SKY_SEGMENT_256 = "sky_segment_256"
    const val VISION_SKY_REPLACE = "sky_replace"
    const val VISION_IMAGE_PASSERBY_RECOGNITION = "image_passerby_recognition"
    const val VISION_IMAGE_INTERACTIVE_SEG = "image_interactive_seg"
    const val VISION_IMAGE_CLOUD = "image_cloud"

    // OcrCapabilities
        // baseAbility
    const val VISION_OCR_DETECTION = "ocr_detection"
    const val VISION_OCR_RECOGNITION = "ocr_recognition"
    const val VISION_OCR_LAYOUT = "ocr_layout"
    const val VISION_OCR_AR = "ocr_ar"
        // extAbility
    const val VISION_OCR_GAME_TIME = "ocr_game_time"
    const val VISION_OCR_TEXT_PRE_CLASSIFY = "ocr_text_pre_classify"
    const val VISION_OCR_TEXT_CLASSIFY_SUPER = "ocr_text_classify_super"
    const val VISION_OCR_TEXT_ORIENTATION = "ocr_text_orientation"

    //ChartCapabilities
    const val VISION_CHART_CLASSIFY = "chart_classify"
    const val VISION_DOC_RECTIFICATION = "doc_rectification"
    /**
     * Named without the VISION_ prefix although it sits with the chart keys.
     */
    const val GRAPHICAL_ABSTRACT = "graphical_abstract" //图文摘要

    //FaceCapabilities
    const val VISION_FACE_DETECTION = "face_detection"
    const val VISION_FACE_FEATURE = "face_feature"
    const val VISION_FACE_PARSE = "face_parse"
    const val VISION_FACE_LANDMARK = "face_landmark"
    const val VISION_FACE_COMPARE = "face_compare"
    const val VISION_FACE_SCORE = "face_score"
    const val VISION_FACE_ATTRIBUTE = "face_attribute"
    const val VISION_FACE_ANGLE = "face_angle"
    const val VISION_FACE_EXPRESSION = "face_expression"
    const val VISION_FACE_OMNIDIRECTIONAL_DETECTION = "face_omnidirectional_detection"

    //HumanCapabilities
    const val VISION_HUMAN_SEGMENT = "human_segment"
    const val VISION_HUMAN_INSTANCE_SEGMENT = "human_instance_segment"

    //GestureCapabilities
    const val VISION_GESTURE_LANDMARK = "gesture_landmark"
    const val VISION_GESTURE_DETECTION = "gesture_detection"

    //OldPhotoRepairCapabilities
    const val VISION_OLD_PHOTO_REPAIR = "old_photo_repair"

    //ImageCommonCapabilities
    const val VISION_IMAGE_PROCESS = "image_process"
    const val VISION_IMAGE_TEXT_ENHANCE = "image_text_enhance" // 文本描边增强
    const val VISION_IMAGE_MASK_CONTOUR = "image_mask_contour"

    /**
     * This key and the watermark key below lack the image_ prefix in their values.
     */
    const val VISION_IMAGE_GAME_HOT_ZONE = "game_hot_zone"
    const val VISION_IMAGE_IMPLICIT_WATER_MASK = "implicit_water_mask" // 隐水印
    const val VISION_IMAGE_SIMILAR = "image_similar" // 相似图库
    const val VISION_IMAGE_MATTING = "image_matting" // 自动抠图
    const val VISION_IMAGE_INTELLIGENT_REPEAT_MATTING = "image_intelligent_repeat_matting"
    const val VISION_IMAGE_DOCUMENT_FILTER = "image_document_filter"
    const val VISION_IMAGE_SCAN_CODE = "image_scan_code"
    const val VISION_IMAGE_LABEL = "image_label" // 结构化标签提取
    const val VISION_IMAGE_AESTHETICS = "image_aesthetics" // 美学评分
    const val VISION_IMAGE_CLASSIFY = "image_classify" // 图片分类
    const val VISION_IMAGE_NEAR_DUP = "image_near_dup" //判断是否相似图片
    const val VISION_IMAGE_LAYOUT_ANALYSIS = "image_layout_analysis" // 分版面
    const val VISION_IMAGE_INPAINTING_SUPER_RESOLUTION = "image_inpainting_super_resolution"
    const val VISION_IMAGE_LAYOUT_PRE_CLASSIFY = "image_layout_pre_classify" // 分版面预分类
    const val VISION_IMAGE_PREDICT = "image_predict"
    /**
     * These two keys use picture_ values, unlike the image_ keys above.
     */
    const val VISION_PICTURE_STYLE_TRANSFER = "picture_style_transfer"
    const val VISION_PICTURE_SUPER_RESOLUTION = "picture_super_resolution"

    // MulitCodeCapabilities
    const val VISION_MULTI_CODE_DETECTION = "multi_code_detection"

    /*
     * Audio Capability
     * */
   const val AUDIO_ASR = "audio_asr" // 原始asr引擎能力
   const val AUDIO_ASC = "audio_asc" // 场景识别

   /*
    * Document Capability
    * */
    const val NOTE_EXPORT_DOC = "note_export_doc"

    /* MMCapability
    * */
    const val TELECOM_CELLULAR_QOE = "telecom_cellular_qoe"
    const val TELECOM_WIFI_QOE = "telecom_wifi_qoe"
    const val TELECOM_SUBWAY = "telecom_subway"
    /**
     * Distinct from ai_doc_rewrite below; note and document rewriting use separate keys.
     */
    const val AINOTE_REWRITE = "ai_note_rewrite"

    //Ai Doc Capability
    const val AIDOC_REWRITE = "ai_doc_rewrite"
    const val AIDOC_SUMMARY = "ai_doc_summary"
    const val AIDOC_TRANSLATE = "ai_doc_translate"
    /**
     * Shares the ai_doc_ prefix with the three keys above it.
     */
    const val AIDOC_CHART_EXTRACT = "ai_doc_chart_extract" // aidoc图表抽取
}
