/*
 * Row for a sectioned list; overriding SectionEntity's isHeader marks which rows are headers.
 */
package com.melrera.goujinbao.entity

import com.chad.library.adapter.base.entity.SectionEntity

data class CommodityClassificationEntity(var title: String,override val isHeader : Boolean) : SectionEntity
