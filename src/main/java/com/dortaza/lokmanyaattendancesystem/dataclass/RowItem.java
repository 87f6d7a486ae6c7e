/*
 * Holds one employee's details and leave entry for a list row. Every field is set once by the
 * constructor and afterwards only read through getters, so an item cannot change once it is built.
 */
package com.dortaza.lokmanyaattendancesystem.dataclass;

public class RowItem {

    private String employee_id, full_name, area, mobile, leave_type, leave_reason;

    public RowItem(String employee_id, String full_name, String area, String mobile, String leave_type, String leave_reason) {
        this.employee_id = employee_id;
        this.full_name = full_name;
        this.area = area;
        this.mobile = mobile;
        this.leave_type = leave_type;
        this.leave_reason = leave_reason;
    }

    public String getEmployee_id() {
        return employee_id;
    }

    public String getFull_name() {
        return full_name;
    }

    public String getArea() {
        return area;
    }

    public String getMobile() {
        return mobile;
    }

    public String getLeave_type() {
        return leave_type;
    }

    public String getLeave_reason() {
        return leave_reason;
    }
}
