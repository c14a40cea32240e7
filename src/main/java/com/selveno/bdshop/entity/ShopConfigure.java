/*
 * Read-only holder of the shop front address; it has a getter only.
 */
package com.selveno.bdshop.entity;

/**
 * 店铺配置：shop_front 为店铺首页的地址
 */
public class ShopConfigure {
    private String shop_front;

    public String getShop_front() {
        return shop_front;
    }
}
