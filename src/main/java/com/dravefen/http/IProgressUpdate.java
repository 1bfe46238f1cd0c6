package com.dravefen.http;

/**
 * 进度条更新接口
 */
public interface IProgressUpdate {
}
