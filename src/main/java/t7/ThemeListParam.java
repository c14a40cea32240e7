package t7;

/**
 * 帖子列表查询：城市（null 为不限）、关键字、页码、每页数量
 */
public class ThemeListParam {
    private Integer cityId;
    private String keyword;
    private int pageNum;
    private int pageSize;

    public void setCityId(Integer cityId) {
        this.cityId = cityId;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
