package com.sy277.jp.page.vip88

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every parameter has a default, so Kotlin generates a no-arg constructor that Gson uses; a key
 * absent from the JSON keeps BigDecimal.ZERO. Dividing by that zero throws ArithmeticException.
 * Gson sets fields by reflection, so an explicit JSON null still stores null despite the non-null
 * type. BigDecimal keeps each rate's decimal digits exactly as sent: with THB_CNY at 0.2, 100 THB
 * gives exactly 20.0 CNY.
 */
data class RateArr(
    // 基本汇率
    @SerializedName("CNY_TWD") val cNYTWD: BigDecimal = BigDecimal.ZERO, //CNY TO TWD
    @SerializedName("CNY_USD") val cNYUSD: BigDecimal = BigDecimal.ZERO, //CNY TO USD
    @SerializedName("TWD_CNY") val tWDCNY: BigDecimal = BigDecimal.ZERO, //TWD TO CNY
    @SerializedName("USD_CNY") val uSDCNY: BigDecimal = BigDecimal.ZERO, //USD TO CNY
    @SerializedName("SGD_CNY") val sGDCNY: BigDecimal = BigDecimal.ZERO, //SGD TO CNY
    @SerializedName("THB_CNY") val tHBCNY: BigDecimal = BigDecimal.ZERO, //THB TO CNY
    @SerializedName("VND_CNY") val vNDCNY: BigDecimal = BigDecimal.ZERO, //VND TO CNY
    @SerializedName("IDR_CNY") val iDRCNY: BigDecimal = BigDecimal.ZERO, //IDR TO CNY
    @SerializedName("HKD_CNY") val hKDCNY: BigDecimal = BigDecimal.ZERO, //HKD TO CNY
    @SerializedName("MYR_CNY") val mYRCNY: BigDecimal = BigDecimal.ZERO, //MYR TO CNY
    @SerializedName("LAK_CNY") val lAKCNY: BigDecimal = BigDecimal.ZERO, //LAK TO CNY
    @SerializedName("PHP_CNY") val pHPCNY: BigDecimal = BigDecimal.ZERO, //PHP TO CNY
    @SerializedName("BUK_CNY") val bUKCNY: BigDecimal = BigDecimal.ZERO, //BUK TO CNY

    @SerializedName("BRL_CNY") val bRLCNY: BigDecimal = BigDecimal.ZERO, //BRL TO CNY

    // 反向汇率
    @SerializedName("CNY_SGD") val cNYSGD: BigDecimal = BigDecimal.ZERO, //CNY TO SGD
    @SerializedName("CNY_MYR") val cNYMYR: BigDecimal = BigDecimal.ZERO, //CNY TO MYR
    @SerializedName("CNY_IDR") val cNYIDR: BigDecimal = BigDecimal.ZERO, //CNY TO IDR
    @SerializedName("CNY_HKD") val cNYHKD: BigDecimal = BigDecimal.ZERO, //CNY TO HKD
    @SerializedName("CNY_PHP") val cNYPHP: BigDecimal = BigDecimal.ZERO, //CNY TO PHP
    @SerializedName("CNY_LAK") val cNYLAK: BigDecimal = BigDecimal.ZERO, //CNY TO LAK
    @SerializedName("CNY_BRL") val cNYBRL: BigDecimal = BigDecimal.ZERO, //CNY TO BRL
    @SerializedName("CNY_VND") val cNYVND: BigDecimal = BigDecimal.ZERO, //CNY TO VND
    @SerializedName("CNY_BUK") val cNYBUK: BigDecimal = BigDecimal.ZERO, //CNY TO BUK

    // 泰国汇率
    @SerializedName("CNY_THB") val cNYTHB: BigDecimal = BigDecimal.ZERO, //CNY TO THB

    @SerializedName("MXN_CNY") val mXNCNY: BigDecimal = BigDecimal.ZERO, //墨西哥币 MXN

)
