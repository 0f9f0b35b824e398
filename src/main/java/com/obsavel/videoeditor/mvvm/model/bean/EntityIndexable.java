package com.obsavel.videoeditor.mvvm.model.bean;

/**
 * 类的概要:实现索引的实体
 * 
 */
public interface EntityIndexable {

	/**
	 * 方法的概要:设置实体字段对应的汉语拼音
	 * 
	 * @param pinyin
	 */
	public void setFieldPinyinIndexBy(String pinyin);

	/**
	 * 方法的概要:设置实体字段的对应拼音首字母
	 * 
	 * @param indexBy
	 */
	public void setFieldIndexBy(String indexBy);
	/**
	 * 方法的概要:获取实体字段的对应拼音首字母
	 * 
	 * @return fieldIndexBy
	 */
	public String getFieldIndexBy();
}
