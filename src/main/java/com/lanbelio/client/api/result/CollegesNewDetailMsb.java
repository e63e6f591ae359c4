/*
 * Declares a result type that keeps only status and msg from Result.
 */
package com.lanbelio.client.api.result;

public class CollegesNewDetailMsb extends Result {
}
