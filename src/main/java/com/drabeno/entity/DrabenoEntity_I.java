package com.drabeno.entity;

import java.io.Serializable;

/**
 * 类实体任何的外部类 都必要要实现 这个空接口type
 *
 */
public interface DrabenoEntity_I extends Serializable{
 
}
