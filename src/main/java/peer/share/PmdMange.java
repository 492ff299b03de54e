/*
 * Declares no fields or behaviour beyond an empty package-private constructor.
 */
package peer.share;

/**
 * 发布文件校验相关数据缓存
 *
 */
public class PmdMange{
    PmdMange(){

    }
}
