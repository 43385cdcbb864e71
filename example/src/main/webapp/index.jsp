<%@ page contentType="text/plain; charset=UTF-8" %><%
    // the session is the one kept in Redis: HttpServletRequestWrapperFilter hands it out
    if (request.getParameter("invalidate") != null) {
        session.invalidate();
        out.println("invalidated " + session.getId());
        return;
    }
    Integer visits = (Integer) session.getAttribute("visits");
    visits = (visits == null) ? 1 : visits + 1;
    session.setAttribute("visits", visits);
    out.println("session " + session.getId() + " visits " + visits);
%>
