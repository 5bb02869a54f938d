/*
 * Runs a small client demo that sends a fixed message ten times over a connection factory. It gets
 * the factory for an app id, host and port, and registers a message listener on it. It then parses
 * one fixed JSON text into a SealedMessage and sends it through the factory on each pass of the
 * loop. The factory is the only state the steps share: it must be obtained first, the listener is
 * attached before any send, and close is called once after the last send. Progress is printed to
 * standard output.
 */
package com.calnelor.apollo.client;

import com.calnelor.apollo.MessageListener;
import com.calnelor.apollo.client.netty.MCFactory;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only a static entry point, so nothing is ever instantiated and all state lives in local
 * variables of main.
 */
public class Main {
    /**
     * Static SLF4J logger named after Main, created once when the class loads.
     */
    private final static Logger log = LoggerFactory.getLogger(Main.class);
    /**
     * Declares throws Exception, so an interrupted sleep, a JSON parse failure or any exception
     * from the factory is not handled here. The exception propagates out of main and ends the run
     * at that point.
     */
    public static void main(String[] args) throws Exception {
            // Connects with an app id, host and port, by default 203.0.113.10 and 443; the system
            // properties mc.host and mc.port point it elsewhere.
            MCFactory mcFactory = MCFactory.getInstance("YOUR_APP_ID",System.getProperty("mc.host","203.0.113.10"),Integer.getInteger("mc.port",443));
            // The listener is attached before the loop starts, so it is already registered when
            // the first message goes out about five seconds later.
            mcFactory.registerListener(new MessageListener());
            // Counts the messages sent so far. It starts at 0 and is compared with 10 only after
            // each send, which is why a do-while is used.
            int i=0;
            // sends ten sample messages, one every five seconds
            do{
                // The pause comes before each send, not after it. The first message leaves about
                // five seconds after start and the tenth about fifty seconds after start, plus
                // whatever time each send takes.
                Thread.sleep(5000);
                 // Builds a new SealedMessage from the same JSON text on every pass, using the
                 // shared JacksonUtil instance. The header holds user, request, message and tenant
                 // identifiers, a type of "data" and an "others" map of string fields. The
                 // payload's obj field is itself a JSON document written as one escaped string, so
                 // its inner quotes appear as backslash-escaped quotes in the Java literal.
                 // Because the text never changes, all ten sends carry the same msgId and other
                 // ids.
                 SealedMessage keepAliveMessage = JacksonUtil.getInstance().fromJson("{\n" +
                         "    \"header\": {\n" +
                         "        \"userId\": \"1803c97e-f4c2-419e-8dc1-20457b18f997\",\n" +
                         "        \"requestName\": \"keepAlived1\",\n" +
                         "        \"payLoadId\": \"123\",\n" +
                         "        \"others\": {\n" +
                         "            \"athena_sellerTenantCode\": \"ExampleTenant\",\n" +
                         "            \"athena_transmissionMode\": \"through\",\n" +
                         "            \"clientAddress\": \"203.0.113.20:48658\",\n" +
                         "            \"payLoadId\": \"203.0.113.20:48658\",\n" +
                         "            \"interfaceType\": \"EDCBus\",\n" +
                         "            \"athena_purcharserTenantCode\": \"\",\n" +
                         "            \"ApolloSellerName\": \"样例零售企业\",\n" +
                         "            \"pdfUrl\": \"http://203.0.113.30:8080/litchi/pdf/downloadFile.jsp?request=iNwCBxYT9HHeA%2FNTy7%2BfGsdAAAhmLfYtWwPvG%2BWpUNRp89Znuw20t1OaudgMatadtVE%2BLXJW6Vbl%0AHajRH%2Ft9Gw5rRErbuAcyrnt5uPyB5aISK2Egp%2B6Wab4psu%2Fn90CpN0hWDkL92%2Fp26capBMoFOavi%0AlDJf6WUG0rffJWIakPUx%2B6q6ZRdWRg%3D%3D\",\n" +
                         "            \"athena_businessNo\": \"10814010\",\n" +
                         "            \"905sellerInvoicePush\": \"[\\\"901##sellerInvoicePush\\\",\\\"62d63462-ceb2-4d10-a25b-bc84bd815bac##sellerInvoicePush\\\",\\\"560605a0-3539-4c5c-8fb4-3192e3127564##sellerInvoicePush\\\",\\\"8856fa10-3f95-478c-9580-486924e1686e##sellerInvoicePush\\\",\\\"b8e52d97-05ab-4bbd-bf49-3234fee5538d##sellerInvoicePush\\\",\\\"696117aa-6bac-414e-9209-da91fa14d904##sellerInvoicePush\\\"]\",\n" +
                         "            \"athena_interfaceType\": \"invoiceSellerPush\",\n" +
                         "            \"athena_purchaserCode\": \"\",\n" +
                         "            \"athena_sellerCode\": \"AWJQP55293\",\n" +
                         "            \"groupFlag\": \"ExampleTenant\",\n" +
                         "            \"athena_businessId\": \"e1f04dc8-1736-4291-b97f-49d9d2cc85c3\"\n" +
                         "        },\n" +
                         "        \"msgId\": \"0496685a-2f56-4fc6-af8e-339d8cdbce6f_905\",\n" +
                         "        \"createTime\": \"2017-08-14 18:09:36\",\n" +
                         "        \"type\": \"data\",\n" +
                         "        \"payLoadId\": null\n" +
                         "    },\n" +
                         "    \"payload\": {\n" +
                         "        \"obj\": \"{\\\"sellerInvoiceMain\\\":{\\\"invoicerName\\\":\\\"样例零售\\\",\\\"purchaserBankAccount\\\":\\\"\\\",\\\"sellerName\\\":\\\"样例零售企业\\\",\\\"sellerNo\\\":\\\"6003\\\",\\\"sellerAddress\\\":\\\"示例地址1\\\",\\\"remark\\\":\\\"\\\",\\\"tenantCode\\\":\\\"ExampleTenant\\\",\\\"purchaserAddress\\\":\\\"\\\",\\\"purchaserNo\\\":\\\"\\\",\\\"purchaserBankInfo\\\":\\\" \\\",\\\"sellerBankInfo\\\":\\\"招商银行股份有限公司广州海珠支行 123456789\\\",\\\"sellerAddrTel\\\":\\\"示例地址1 000-00000000\\\",\\\"redNotificationNo\\\":\\\" \\\",\\\"invoiceType\\\":\\\"ce\\\",\\\"sellerTel\\\":\\\"000-00000000\\\",\\\"invoiceNo\\\":\\\"10814010\\\",\\\"cashierName\\\":\\\"测试1\\\",\\\"originInvoiceCode\\\":\\\"\\\",\\\"amountWithoutTax\\\":330.0,\\\"settlementNo\\\":\\\"20170814180928444SQK\\\",\\\"purchaserTel\\\":\\\"\\\",\\\"invoiceCode\\\":\\\"3100012345\\\",\\\"purchaserName\\\":\\\"样例零售\\\",\\\"purchaserBankName\\\":\\\"\\\",\\\"taxRate\\\":10.6,\\\"sellerTaxNo\\\":\\\"914400000000000000\\\",\\\"purchaserTaxNo\\\":\\\"123456789987654\\\",\\\"originInvoiceNo\\\":\\\"\\\",\\\"sellerBankAccount\\\":\\\"123456789\\\",\\\"purchaserAddrTel\\\":\\\"\\\",\\\"paperDrewDate\\\":\\\"20170814\\\",\\\"checkerName\\\":\\\"测试2\\\",\\\"taxAmount\\\":31.64,\\\"amountWithTax\\\":330.0,\\\"sellerBankName\\\":\\\"招商银行股份有限公司广州海珠支行\\\",\\\"status\\\":\\\"1\\\",\\\"eUrl\\\":\\\"http://203.0.113.30:8080/litchi/pdf/downloadFile.jsp?request=iNwCBxYT9HHeA%2FNTy7%2BfGsdAAAhmLfYtWwPvG%2BWpUNRp89Znuw20t1OaudgMatadtVE%2BLXJW6Vbl%0AHajRH%2Ft9Gw5rRErbuAcyrnt5uPyB5aISK2Egp%2B6Wab4psu%2Fn90CpN0hWDkL92%2Fp26capBMoFOavi%0AlDJf6WUG0rffJWIakPUx%2B6q6ZRdWRg%3D%3D\\\"},\\\"sellerInvoiceDetails\\\":[{\\\"unitPrice\\\":100,\\\"amountWithoutTax\\\":100.0,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"6010000000000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0007\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":0.0,\\\"cargoName\\\":\\\"预付卡100元2017版\\\",\\\"taxAmount\\\":0.0,\\\"amountWithTax\\\":100.0},{\\\"unitPrice\\\":17.09,\\\"amountWithoutTax\\\":17.09,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1070223020000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0006\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"兰俪胎盘蛋白护肤乳液\\\",\\\"taxAmount\\\":2.91,\\\"amountWithTax\\\":20.0},{\\\"unitPrice\\\":51.28,\\\"amountWithoutTax\\\":51.28,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1070301190000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0005\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"滴露消毒药水1200毫升\\\",\\\"taxAmount\\\":8.72,\\\"amountWithTax\\\":60.0},{\\\"unitPrice\\\":18.87,\\\"amountWithoutTax\\\":18.87,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"3079900000000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0004\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":6.0,\\\"cargoName\\\":\\\"会员费-第二版会员卡\\\",\\\"taxAmount\\\":1.13,\\\"amountWithTax\\\":20.0},{\\\"unitPrice\\\":8.55,\\\"amountWithoutTax\\\":8.55,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1030201030000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0003\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"雀巢奇巧黑巧克力四指二片35克X2\\\",\\\"taxAmount\\\":1.45,\\\"amountWithTax\\\":10.0},{\\\"unitPrice\\\":34.19,\\\"amountWithoutTax\\\":34.19,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1070223040000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0002\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"露华浓丰妍诱吻唇膏80024522 4克\\\",\\\"taxAmount\\\":5.81,\\\"amountWithTax\\\":40.0},{\\\"unitPrice\\\":25.64,\\\"amountWithoutTax\\\":25.64,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1060512990000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0001\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"美妮盛宴手机链(手链型)\\\",\\\"taxAmount\\\":4.36,\\\"amountWithTax\\\":30.0},{\\\"unitPrice\\\":42.74,\\\"amountWithoutTax\\\":42.74,\\\"itemSpec\\\":\\\"\\\",\\\"quantity\\\":1.0,\\\"goodsTaxNo\\\":\\\"1030208990000000000\\\",\\\"cargoCode\\\":\\\"\\\",\\\"settlementItemId\\\":\\\"20170814180928444SQK0000\\\",\\\"quantityUnit\\\":\\\"\\\",\\\"deductions\\\":0.0,\\\"taxRate\\\":17.0,\\\"cargoName\\\":\\\"白兰氏传统鸡精精致礼盒装68毫升*4\\\",\\\"taxAmount\\\":7.26,\\\"amountWithTax\\\":50.0}]}\"\n" +
                         "    }\n" +
                         "}",SealedMessage.class);
                // Hands the parsed message to the factory. The counter below moves only after this
                // call returns, so a send that throws is never counted.
                mcFactory.sendMessage(keepAliveMessage);
                // Bumped after each completed send, so i always equals the number of messages
                // already handed to the factory.
                i++;
                // Prints the running count with an "xxx" suffix. For example, after the first send
                // it prints "1xxx" and after the tenth "10xxx". At that point the while test i!=10
                // is false and the loop exits.
                System.out.println(i+"xxx");
            }while (i!=10);
            // Shuts the factory down once, after the tenth send; no message is sent after this
            // point.
            mcFactory.close();

            // Reached only when close returns normally, marking the end of the run on standard
            // output.
            System.out.println("end");
    }
}
