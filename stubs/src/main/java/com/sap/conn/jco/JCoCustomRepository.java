/*
 * Stand-in for the connector library's repository filled by its caller: only the members this project calls.
 */
package com.sap.conn.jco;

public interface JCoCustomRepository extends JCoRepository
{
}
