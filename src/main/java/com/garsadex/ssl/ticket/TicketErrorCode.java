/*
 * Maps the integer error codes 0 to 4 from ticket authentication to enum constants and to a short
 * message in Chinese or English. codeToMessage goes through ValueOf, which throws
 * IllegalArgumentException for any other code. It then reads the text from ErrorDesc, whose static
 * block fills the fields through CnValues or EnValues the first time ErrorDesc is used.
 */
package com.garsadex.ssl.ticket;

import java.util.Locale;

public enum TicketErrorCode {
  TICKET_ERR_CODE_OK(0),
  TICKET_ERR_MOBID_INVALID(1),
  TICKET_ERR_CODEID_INVALID(2),
  TICKET_ERR_PASS_CLOSE(3),
  TICKET_ERR_UNKOWN(4);

  private int m_value;

  private TicketErrorCode(int t_value) {
    this.m_value = t_value;
  }

  public int intValue() {
    return m_value;
  }

  /**
   * Looks up by number, unlike Enum.valueOf(String): ValueOf(2) gives TICKET_ERR_CODEID_INVALID
   * and ValueOf(7) throws.
   */
  public static TicketErrorCode ValueOf(int t_value) {
    switch (t_value) {
      case 0:
        return TICKET_ERR_CODE_OK;
      case 1:
        return TICKET_ERR_MOBID_INVALID;
      case 2:
        return TICKET_ERR_CODEID_INVALID;
      case 3:
        return TICKET_ERR_PASS_CLOSE;
      case 4:
        return TICKET_ERR_UNKOWN;
      default:
        throw new IllegalArgumentException(String.format("Ticket Error Code:%d invalid", t_value));
    }
  }

  /**
   * The language is fixed when this class is first initialized, so a later change of the default
   * locale does not change the messages.
   */
  private static class ErrorDesc {
    private static String TICKET_ERR_CODE_OK;
    private static String TICKET_ERR_MOBID_INVALID;
    private static String TICKET_ERR_CODEID_INVALID;
    private static String TICKET_ERR_PASS_CLOSE;
    private static String TICKET_ERR_UNKOWN;

    static {
      Locale locale = Locale.getDefault();
      // Any one of these checks selects Chinese; for example, a zh_TW locale matches on the
      // language "zh".
      if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE) ||
          locale.getCountry().equals("CN") || locale.getLanguage().equals("zh") || locale.getISO3Country().equals("CHN")) {
        CnValues.init();
      } else {
        EnValues.init();
      }
    }
  }

  private static class CnValues {
    public static void init() {
      ErrorDesc.TICKET_ERR_CODE_OK = "成功";
      ErrorDesc.TICKET_ERR_MOBID_INVALID = "无效的手机id";
      ErrorDesc.TICKET_ERR_CODEID_INVALID = "无效的code码";
      ErrorDesc.TICKET_ERR_PASS_CLOSE = "功能未开启";
      ErrorDesc.TICKET_ERR_UNKOWN = "未知错误";
    }
  }

  private static class EnValues {
    public static void init() {
      ErrorDesc.TICKET_ERR_CODE_OK = "Success";
      ErrorDesc.TICKET_ERR_MOBID_INVALID = "Invalid Mobile ID";
      ErrorDesc.TICKET_ERR_CODEID_INVALID = "Invalid Auth Code";
      ErrorDesc.TICKET_ERR_PASS_CLOSE = "Function is disable";
      ErrorDesc.TICKET_ERR_UNKOWN = "Unknown Error";
    }
  }

  /**
   * Example: codeToMessage(3) under an English locale returns "Function is disable".
   */
  public static String codeToMessage(int errCode) {
    TicketErrorCode errorCode = TicketErrorCode.ValueOf(errCode);
    switch (errorCode) {
      case TICKET_ERR_CODE_OK:
        return ErrorDesc.TICKET_ERR_CODE_OK;
      case TICKET_ERR_MOBID_INVALID:
        return ErrorDesc.TICKET_ERR_MOBID_INVALID;
      case TICKET_ERR_CODEID_INVALID:
        return ErrorDesc.TICKET_ERR_CODEID_INVALID;
      case TICKET_ERR_PASS_CLOSE:
        return ErrorDesc.TICKET_ERR_PASS_CLOSE;
      case TICKET_ERR_UNKOWN:
        return ErrorDesc.TICKET_ERR_UNKOWN;
    }
    return "";
  }
}
